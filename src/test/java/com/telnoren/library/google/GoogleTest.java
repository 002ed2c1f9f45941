/*
 * Covers Google sign-in and Play billing, both through the bridge and by calling GooglePayUtils
 * and GoogleLoginUtils directly. Results reach Unity under different Ids from the commands:
 * sign-in (command 6) answers as 4, purchase (3) as 2, consumption (4) as 3, and prices as 2002.
 * One group runs with no Play Store, so the real BillingClient's connection fails. The other
 * installs a Mockito BillingClient that answers every call at once with OK, then inspects the
 * BillingFlowParams the code builds by searching their private fields with holds().
 */
package com.telnoren.library.google;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Tasks;
import com.telnoren.library.BridgeActivity;
import com.telnoren.library.BridgeTestBase;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

public class GoogleTest extends BridgeTestBase {
    /**
     * The response every mocked billing call reports.
     */
    private static final BillingResult OK = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();

    @Before
    public void freshBillingClient() throws Exception {
        // GooglePayUtils keeps one BillingClient in its singleton. Clearing it makes each test
        // build or receive its own client instead of reusing a previous test's.
        setBillingClient(null);
    }

    private static void setBillingClient(BillingClient client) throws Exception {
        Field field = GooglePayUtils.class.getDeclaredField("billingClient");
        field.setAccessible(true);
        field.set(GooglePayUtils.getInstance(), client);
    }

    @Test
    public void signInScreenAnswerReachesUnity() {
        // Id 6 carries the server client id and starts BridgeActivity with code 6, which in turn
        // starts the sign-in screen for a result.
        send("{\"Id\":6,\"Data\":\"server-client-id\"}");
        Intent toBridge = shadowOf(activity).getNextStartedActivity();
        assertEquals(6, toBridge.getIntExtra("code", -1));
        Activity bridge = Robolectric.buildActivity(BridgeActivity.class, toBridge).setup().get();
        ShadowActivity.IntentForResult signIn = shadowOf(bridge).getNextStartedActivityForResult();
        assertEquals(GoogleLoginUtils.CODE_SIGN_IN, signIn.requestCode);

        // A cancelled sign-in carrying status 12501 in the googleSignInStatus extra comes back to
        // Unity as a failure whose Data starts with that status code, and the bridge finishes.
        shadowOf(bridge).receiveResult(signIn.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", new Status(12501)));
        JSONObject answer = awaitUnity(4);
        assertFalse(answer.getBooleanValue("IsSuccess"));
        assertTrue(answer.getString("Data").startsWith("12501"));
        assertTrue(bridge.isFinishing());
    }

    @Test
    public void signedInAccountSendsServerAuthCode() {
        GoogleSignInAccount account = mock(GoogleSignInAccount.class);
        when(account.getServerAuthCode()).thenReturn("auth-code");
        // handleSignInResult can be fed a completed Task directly; a signed-in account sends its
        // server auth code as a success.
        GoogleLoginUtils.getInstance().handleSignInResult(Tasks.forResult(account));
        JSONObject answer = awaitUnity(4);
        assertTrue(answer.getBooleanValue("IsSuccess"));
        assertEquals("auth-code", answer.getString("Data"));
    }

    @Test
    public void billingWithoutPlayStoreEndsInErrorReports() {
        // Without a Play Store the connection fails with response code 3, which the purchase
        // reports as its Data under Id 2.
        send("{\"Id\":3,\"Data\":\"{\\\"SkuId\\\":\\\"gold\\\",\\\"OrderNo\\\":\\\"o1\\\",\\\"AccountId\\\":\\\"a1\\\","
                + "\\\"IsAutoRenewal\\\":\\\"0\\\",\\\"OldSkuId\\\":\\\"\\\",\\\"ReplacementMode\\\":0}\"}");
        JSONObject pay = awaitUnity(2);
        assertEquals("3", pay.getString("Data"));
        assertFalse(pay.getBooleanValue("IsSuccess"));

        // Consuming a purchase token fails the same way and is reported under Id 3 with a fixed
        // text prefix.
        send("{\"Id\":4,\"Data\":\"{\\\"Token\\\":\\\"t\\\"}\"}");
        JSONObject consume = awaitUnity(3);
        assertTrue(consume.getString("Data").startsWith("核销失败"));
        assertFalse(consume.getBooleanValue("IsSuccess"));

        // Id 5 returns an empty string at once.
        assertEquals("", send("{\"Id\":5}"));

        // The price query reports the failed connection together with its code.
        send("{\"Id\":2002,\"Data\":\"[{\\\"SkuId\\\":\\\"a\\\",\\\"PlanId\\\":\\\"\\\",\\\"IsAutoRenewal\\\":false}]\"}");
        JSONObject price = awaitUnity(2002);
        assertTrue(price.getString("Data").startsWith("billingClient startConnection fail: 3"));
        assertFalse(price.getBooleanValue("IsSuccess"));
    }

    // ---- the rules, through a BillingClient that answers ----

    private static ProductDetails product(String json) throws Exception {
        // ProductDetails has no public constructor, so it is built from its JSON text by
        // reflection, the same form the billing library parses itself.
        Constructor<ProductDetails> constructor = ProductDetails.class.getDeclaredConstructor(String.class);
        constructor.setAccessible(true);
        return constructor.newInstance(json);
    }

    /**
     * One base plan with a single monthly pricing phase. Its offer token is the plan id plus
     * "-token", so the chosen offer can be found in the flow params later.
     */
    private static String offer(String basePlanId, long micros) {
        return "{\"basePlanId\":\"" + basePlanId + "\",\"offerIdToken\":\"" + basePlanId + "-token\",\"offerTags\":[],"
                + "\"pricingPhases\":[{\"priceAmountMicros\":" + micros + ",\"priceCurrencyCode\":\"USD\","
                + "\"formattedPrice\":\"$\",\"billingPeriod\":\"P1M\",\"recurrenceMode\":1,\"billingCycleCount\":0}]}";
    }

    private static ProductDetails vip() throws Exception {
        // A subscription with two base plans: monthly at 4990000 micros (4.99) first, then yearly
        // at 39990000 (39.99).
        return product("{\"productId\":\"vip\",\"type\":\"subs\",\"title\":\"VIP\",\"name\":\"VIP\",\"skuDetailsToken\":\"d\","
                + "\"subscriptionOfferDetails\":[" + offer("monthly", 4990000) + "," + offer("yearly", 39990000) + "]}");
    }

    private BillingClient answeringClient(List<ProductDetails> products, List<Purchase> owned) throws Exception {
        BillingClient client = mock(BillingClient.class);
        // Each asynchronous call invokes its listener before returning, so the code under test
        // runs to completion inside send() or getSkuPrice().
        doAnswer(call -> {
            ((BillingClientStateListener) call.getArgument(0)).onBillingSetupFinished(OK);
            return null;
        }).when(client).startConnection(any());
        // Product details come back as given, whatever was queried, so a product the code asks for
        // may be absent from the answer.
        doAnswer(call -> {
            ((ProductDetailsResponseListener) call.getArgument(1)).onProductDetailsResponse(OK, products);
            return null;
        }).when(client).queryProductDetailsAsync(any(), any());
        // The QueryPurchasesParams matcher selects that overload of queryPurchasesAsync, which
        // returns the owned purchases passed in.
        doAnswer(call -> {
            ((PurchasesResponseListener) call.getArgument(1)).onQueryPurchasesResponse(OK, owned);
            return null;
        }).when(client).queryPurchasesAsync(any(com.android.billingclient.api.QueryPurchasesParams.class), any());
        when(client.launchBillingFlow(any(), any())).thenReturn(OK);
        // Installed in GooglePayUtils so the next command uses this client.
        setBillingClient(client);
        return client;
    }

    @Test
    public void pricesMatchSubscriptionsByPlanAndOneTimeProductsBySku() throws Exception {
        ProductDetails gold = product("{\"productId\":\"gold\",\"type\":\"inapp\",\"title\":\"Gold\",\"name\":\"Gold\","
                + "\"skuDetailsToken\":\"d\",\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":990000,"
                + "\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$0.99\"}}");
        answeringClient(List.of(vip()), List.of());
        // Subscriptions are priced by the requested base plan: yearly gives 39990000 / 1,000,000 =
        // 39.99. A plan the product lacks gives 0, not the first plan's price.
        JSONArray subs = prices("[{\"SkuId\":\"vip\",\"PlanId\":\"yearly\",\"IsAutoRenewal\":true},"
                + "{\"SkuId\":\"vip\",\"PlanId\":\"weekly\",\"IsAutoRenewal\":true}]");
        assertEquals(39.99f, subs.getJSONObject(0).getFloatValue("Price"), 0.001f);
        assertEquals(0f, subs.getJSONObject(1).getFloatValue("Price"), 0f);

        answeringClient(List.of(gold), List.of());
        // A one-time product ignores PlanId; a SKU missing from the answer gets price 0 and an
        // empty currency symbol.
        JSONArray oneTime = prices("[{\"SkuId\":\"gold\",\"PlanId\":\"x\"},{\"SkuId\":\"silver\"}]");
        assertEquals(0.99f, oneTime.getJSONObject(0).getFloatValue("Price"), 0.001f);
        assertEquals(0f, oneTime.getJSONObject(1).getFloatValue("Price"), 0f);
        assertEquals("", oneTime.getJSONObject(1).getString("CurrencySymbol"));
    }

    private JSONArray prices(String items) {
        // awaitUnity returns the first Id 2002 message, so earlier answers are cleared before each
        // query.
        UnityPlayer.messages.clear();
        GooglePayUtils.getInstance().getSkuPrice(activity, items);
        JSONObject answer = awaitUnity(2002);
        assertTrue(answer.getBooleanValue("IsSuccess"));
        return JSON.parseArray(answer.getString("Data"));
    }

    private BillingFlowParams subscribe(BillingClient client, String planId, String oldSkuId, int mode) {
        // Id 3 with IsAutoRenewal "1" buys vip as a subscription on planId, replacing oldSkuId
        // with the given mode when one is named.
        send("{\"Id\":3,\"Data\":\"{\\\"SkuId\\\":\\\"vip\\\",\\\"OrderNo\\\":\\\"o1\\\",\\\"AccountId\\\":\\\"a1\\\","
                + "\\\"IsAutoRenewal\\\":\\\"1\\\",\\\"PlanId\\\":\\\"" + planId + "\\\",\\\"OldSkuId\\\":\\\"" + oldSkuId
                + "\\\",\\\"ReplacementMode\\\":" + mode + "}\"}");
        ArgumentCaptor<BillingFlowParams> params = ArgumentCaptor.forClass(BillingFlowParams.class);
        // Each call gets a fresh mock, so exactly one launchBillingFlow call is verified and its
        // params captured.
        verify(client).launchBillingFlow(any(), params.capture());
        return params.getValue();
    }

    @Test
    public void subscriptionBuysTheOfferOfItsBasePlanElseTheFirst() throws Exception {
        // The requested plan's offer token is found within four levels of the flow params.
        assertTrue(holds(subscribe(answeringClient(List.of(vip()), List.of()), "yearly", "", 0), "yearly-token", 4));
        BillingFlowParams fallback = subscribe(answeringClient(List.of(vip()), List.of()), "weekly", "", 0);
        // With no offer for weekly, the first offer, monthly, is bought instead, and yearly's
        // token is absent.
        assertTrue(holds(fallback, "monthly-token", 4));
        assertFalse(holds(fallback, "yearly-token", 4));
    }

    @Test
    public void subscriptionReplacesTheOwnedOldSkuOnly() throws Exception {
        // vip_old is the purchase named as OldSkuId; gold is an unrelated purchase listed ahead of
        // it.
        Purchase old = new Purchase("{\"productId\":\"vip_old\",\"purchaseToken\":\"old-token\",\"purchaseState\":1}", "sig");
        Purchase other = new Purchase("{\"productId\":\"gold\",\"purchaseToken\":\"other-token\",\"purchaseState\":1}", "sig");
        BillingFlowParams replace = subscribe(answeringClient(List.of(vip()), List.of(other, old)), "yearly", "vip_old", 5);
        // The update parameters must hold the old purchase's token and replacement mode 5, both as
        // direct fields.
        Object update = fieldOfType(replace, BillingFlowParams.SubscriptionUpdateParams.class);
        assertTrue(holds(update, "old-token", 1));
        assertTrue(holds(update, 5, 1));

        // When vip_old is not among the owned purchases, no purchase token is passed at all, not
        // even the other owned one's.
        BillingFlowParams plain = subscribe(answeringClient(List.of(vip()), List.of(other)), "yearly", "vip_old", 5);
        assertFalse(holds(plain, "old-token", 4));
        assertFalse(holds(plain, "other-token", 4));
    }

    private static Object fieldOfType(Object object, Class<?> type) throws Exception {
        // Returns the first declared field whose type is exactly the given class; subclasses do
        // not match.
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.getType() == type) {
                field.setAccessible(true);
                return field.get(object);
            }
        }
        throw new AssertionError("no " + type);
    }

    /** Whether the billing library's object holds this value, searching its fields this deep. */
    private static boolean holds(Object object, Object value, int depth) throws Exception {
        // Equality is tested before the depth check, so at depth 0 the object itself can still
        // match. Each step into a field or collection item costs one level.
        if (value.equals(object)) {
            return true;
        }
        if (object == null || depth == 0) {
            return false;
        }
        if (object instanceof Collection) {
            for (Object item : (Collection<?>) object) {
                if (holds(item, value, depth - 1)) {
                    return true;
                }
            }
            return false;
        }
        // Only the billing library's own classes are searched field by field, so strings, boxed
        // numbers and other JDK objects are compared but not opened.
        if (!object.getClass().getName().startsWith("com.android.billingclient")) {
            return false;
        }
        for (Field field : object.getClass().getDeclaredFields()) {
            // Static fields are skipped, so shared constants cannot produce a match.
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                if (holds(field.get(object), value, depth - 1)) {
                    return true;
                }
            }
        }
        return false;
    }
}
