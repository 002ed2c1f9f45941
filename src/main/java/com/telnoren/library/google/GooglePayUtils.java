/*
 * Runs Google Play Billing purchases, subscription replacements, purchase-history queries,
 * consumption and price lookups, and reports each result through an OnPayStatusListener or to
 * Unity. A shared singleton creates one BillingClient the first time it is needed. That client's
 * purchase listener delivers the final outcome of every purchase flow to whichever listener and
 * activity the latest googlePay or queryHistory call stored. googlePay connects, checkSku looks up
 * the product, buyIt chooses a one-time or subscription flow, and launchBillingFlow opens the
 * purchase screen. getSkuPrice parses a JSON list, queries all of its products in one request and
 * sends the list back with prices filled in.
 */
package com.telnoren.library.google;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.telnoren.library.AndroidBridge;
import com.telnoren.library.JsonUtils;
import com.telnoren.library.OnBackCode;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class GooglePayUtils {
    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile GooglePayUtils instance;

    public static GooglePayUtils getInstance() {
        if (instance == null) {
            synchronized (GooglePayUtils.class) {
                if (instance == null) {
                    instance = new GooglePayUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Uses the same log tag as AndroidBridge, so billing and bridge logs can be filtered together.
     */
    static final String GOOGLEPAY_TAG = AndroidBridge.TAG;
    /**
     * Created by initGooglePay and reused afterwards; consume does not create it, so it fails if
     * no earlier call did.
     */
    private BillingClient billingClient;

    /**
     * Overwritten by each googlePay or queryHistory call, so purchase outcomes reach the most
     * recent caller's listener.
     */
    private OnPayStatusListener onPayStatusListener;

    /**
     * The most recently stored activity; a purchase success is delivered only while this activity
     * is not destroyed.
     */
    private Activity mContext;

    /**
     * Does nothing once a client exists, so the context passed on the first call is the one the
     * client was built with.
     */
    private void initGooglePay(Context context) {
        if (billingClient == null) {
            Log.e(GOOGLEPAY_TAG, "initGooglePay");
            // The purchase listener set here receives the outcome of every billing flow launched
            // later, not just the first one.
            billingClient = BillingClient.newBuilder(context)
                    .enablePendingPurchases()
                    .setListener((billingResult, purchases) -> {
                        int code = billingResult.getResponseCode();
                        String msg = billingResult.getDebugMessage();
                        // The purchase list can be null, for example on cancellation, so it is
                        // logged only when present.
                        if (purchases != null) {
                            for (Purchase item : purchases) {
                                Log.e(GOOGLEPAY_TAG, "onPurchasesUpdated：" + item.toString());
                            }
                        }
                        //code=0时代表支付成功
                        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
                            Log.e(GOOGLEPAY_TAG, "支付成功");
                            Activity activity = mContext;
                            // A success is dropped without any callback when no activity is stored
                            // or the activity is destroyed; the error path below has no such
                            // check.
                            if (activity != null) {
                                if (!activity.isDestroyed()) {
                                    onPayStatusListener.onSuccess(purchases.get(0).getOriginalJson());
                                }
                            }
                        } else {
                            //支付失败
                            Log.e(GOOGLEPAY_TAG, "支付失败：code = " + code + "    msg = " + msg);
                            // Errors are sent as the response code turned into decimal text, so
                            // the receiver must parse the code from a string.
                            if (onPayStatusListener != null)
                                onPayStatusListener.onError(code + "");
                        }
                    })
                    .build();
        }
    }

    /**
     * Google支付
     *
     * @param mContext           上下文
     * @param onPayStatusListener 结果回调
     */
    public void googlePay(Activity mContext, PayParams params, OnPayStatusListener onPayStatusListener) {
        Log.e(GOOGLEPAY_TAG, "googlePay-----skuId:" + params.skuId + ",orderNo" + params.orderNo + ",accountId" + params.accountId + ",isAutoRenewal" + params.isAutoRenewal + ",oldSkuId" + params.oldSkuId+",planId"+params.planId+",ReplacementMode"+params.ReplacementMode);
        // These fields are stored before connecting because the asynchronous callbacks below and
        // the purchase listener read them.
        this.mContext = mContext;
        this.onPayStatusListener = onPayStatusListener;
        initGooglePay(mContext);
        Log.e(GOOGLEPAY_TAG, "billingClient.startConnection");
        // A connection is started on every call, and the purchase only continues once setup
        // reports back.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                int code = billingResult.getResponseCode();
                Log.e(GOOGLEPAY_TAG, "onBillingSetupFinished");
                // A setup failure reports its code and stops, so no product query or flow is
                // started.
                if (code != BillingClient.BillingResponseCode.OK) {
                    //准备不就绪
                    Log.e(GOOGLEPAY_TAG, "onBillingSetupFinished Error：" + billingResult.getDebugMessage());
                    if (onPayStatusListener != null)
                        onPayStatusListener.onError(code + "");
                    return;
                }
                //查询商品
                checkSku(mContext, params);//查询商品
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped service connection is also reported as an error to the same listener.
                Log.e(GOOGLEPAY_TAG, "onBillingServiceDisconnected");
                // A dropped connection is reported as SERVICE_DISCONNECTED.
                if (onPayStatusListener != null) onPayStatusListener.onError(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED + "");
            }
        });
    }


    /**
     * Queries exactly one product; isAutoRenewal selects SUBS or INAPP, and it must match how the
     * product is defined in Play or the result list comes back empty.
     */
    private void checkSku(Activity mContext, PayParams params) {
        QueryProductDetailsParams.Product products = QueryProductDetailsParams.Product.newBuilder().setProductId(params.skuId).setProductType(params.isAutoRenewal ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP).build();
        List<QueryProductDetailsParams.Product> productList = List.of(products);
        // Query the product details.
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        // If no client exists, nothing is queried and nothing is reported.
        if (billingClient != null) {
            Log.e(GOOGLEPAY_TAG, "queryProductDetailsAsync");
            billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
                    int code = billingResult.getResponseCode();
                    // A failed query reports its response code and the purchase stops there.
                    if (code != BillingClient.BillingResponseCode.OK) {
                        Log.e(GOOGLEPAY_TAG, "queryProductDetailsAsync：" + billingResult.getDebugMessage());
                        if (onPayStatusListener != null) onPayStatusListener.onError(code + "");
                    } else {
                        if (list.isEmpty()) {
                            //未查询到商品
                            Log.e(GOOGLEPAY_TAG, "onProductDetailsResponse OK And List Empty：" + billingResult.getDebugMessage());
                            // An OK response with no products is reported as ITEM_UNAVAILABLE.
                            if (onPayStatusListener != null) onPayStatusListener.onError(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE + "");
                            return;
                        }

                        //查询到商品，进行购买
                        buyIt(mContext, list.get(0), params);

                    }
                }
            });
        }
    }

    /**
     * Subscriptions branch off because they need an offer token and may replace an old purchase;
     * one-time products go straight to the flow.
     */
    private void buyIt(Activity context, ProductDetails productDetails, PayParams params) {
        Log.e(GOOGLEPAY_TAG, "购买ProductId=" + productDetails.getProductId() + ",planId=" + params.planId);
        if (params.isAutoRenewal) {
            buyAutoRenewal(context, productDetails, params);
            return;
        }
        // One-time products need no offer token, only the product details.
        BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build();
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = List.of(productDetailsParams);
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedProfileId(params.orderNo).setObfuscatedAccountId(params.accountId)
                .build();
        launchBillingFlow(context, billingFlowParams);
    }

    /**
     * Only a failure to open the purchase screen is reported here; the actual purchase outcome
     * arrives later in the listener set in initGooglePay.
     */
    private void launchBillingFlow(Activity context, BillingFlowParams billingFlowParams) {
        // Launch the billing flow
        Log.e(GOOGLEPAY_TAG, "billingClient.launchBillingFlow");
        BillingResult billingResult = billingClient.launchBillingFlow(context, billingFlowParams);
        int responseCode = billingResult.getResponseCode();
        // Handle response code
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            //launchBillingFlow 失败
            Log.e(GOOGLEPAY_TAG, "launchBillingFlow " + billingResult.getDebugMessage());
            if (onPayStatusListener != null) onPayStatusListener.onError(responseCode + "");
        }
    }

    /**
     * Picks the offer whose base plan id equals planId. For example, with offers [monthly,
     * yearly], planId "yearly" gives index 1. If nothing matches, the index stays 0, so planId
     * "weekly" quietly selects the first offer. With several offers on the same base plan, the
     * first one listed wins.
     */
    private void buyAutoRenewal(Activity context, ProductDetails productDetails, PayParams params) {
        int i = 0;
        List<ProductDetails.SubscriptionOfferDetails> details = productDetails.getSubscriptionOfferDetails();
        for (int j = 0; j < details.size(); j++) {
            ProductDetails.SubscriptionOfferDetails item = details.get(j);
            Log.e(GOOGLEPAY_TAG, "查找方案:" + item.getBasePlanId());
            if (item.getBasePlanId().equals(params.planId)) {
                i = j;
                break;
            }
        }
        // Assumes the product has at least one subscription offer; index 0 is read even when no
        // plan matched.
        ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails = details.get(i);
        Log.e(GOOGLEPAY_TAG, "当前选择方案:" + subscriptionOfferDetails.getBasePlanId());
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = List.of(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .setOfferToken(subscriptionOfferDetails.getOfferToken())
                        .build()
        );
        // Set up the billing flow parameters
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedProfileId(params.orderNo)
                .setObfuscatedAccountId(params.accountId);
        // With no previous subscription given, the new one is bought directly without a
        // replacement.
        if (params.oldSkuId.isEmpty()) {
            //无需取消，直接启动计费流程
            Log.e(GOOGLEPAY_TAG, "launchBillingFlow没有旧订阅需要取消");
            launchBillingFlow(context, builder.build());
        } else {
            Log.e(GOOGLEPAY_TAG, "queryPurchasesAsync，查找旧订阅：" + params.oldSkuId);
            // Looks up the user's current subscriptions to find the old purchase token; if that
            // query fails, nothing is launched and no error is reported.
            queryPurchasesAsync(BillingClient.ProductType.SUBS, list -> {
                if (list == null) {
                    Log.e(GOOGLEPAY_TAG, "queryPurchasesAsync list null");
                    return;
                }
                String oldToken = "";
                // When several purchases contain oldSkuId, the last one in the list supplies the
                // token.
                for (Purchase purchase : list) {
                    Log.e(GOOGLEPAY_TAG, "purchase.getProducts:" + purchase.getProducts().toString());
                    if (purchase.getProducts().contains(params.oldSkuId)) {
                        oldToken = purchase.getPurchaseToken();
                    }
                }
                // The old subscription is not owned, so this falls back to a plain new
                // subscription purchase.
                if (oldToken.isEmpty()) {
                    Log.e(GOOGLEPAY_TAG, "launchBillingFlow oldToken Empty");
                    BillingFlowParams billingFlowParams = builder.build();
                    launchBillingFlow(context, billingFlowParams);
                } else {
                    // Replaces the old subscription by its token, using the replacement mode the
                    // caller supplied.
                    BillingFlowParams.SubscriptionUpdateParams subscriptionUpdateParams =
                            BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                    .setOldPurchaseToken(oldToken)
                                    .setSubscriptionReplacementMode(params.ReplacementMode)
                                    .build();
                    Log.e(GOOGLEPAY_TAG, "launchBillingFlow 取消订阅token：" + oldToken);
                    BillingFlowParams billingFlowParams = builder.setSubscriptionUpdateParams(subscriptionUpdateParams).build();
                    launchBillingFlow(context, billingFlowParams);
                }
            });
        }

    }


    /**
     * Connects, then fetches the subscription purchase history and sends it as a JSON string; a
     * non-OK setup result sends nothing.
     */
    public void queryHistory(Activity mContext, OnPayStatusListener onPayStatusListener) {
        this.onPayStatusListener = onPayStatusListener;
        this.mContext = mContext;
        initGooglePay(mContext);
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //获取历史订单
                    billingClient.queryPurchaseHistoryAsync(
                            QueryPurchaseHistoryParams.newBuilder()
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build(),
                            new PurchaseHistoryResponseListener() {
                                public void onPurchaseHistoryResponse(
                                        @NonNull BillingResult billingResult,
                                        List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                                    int code = billingResult.getResponseCode();
                                    // Results are delivered only while the stored activity exists
                                    // and is not destroyed; otherwise both success and failure are
                                    // dropped.
                                    Activity context = mContext;
                                    if (context != null) {
                                        if (!context.isDestroyed()) {
                                            if (code != BillingClient.BillingResponseCode.OK) {
                                                Log.e(GOOGLEPAY_TAG, "getHistory Failure：code = " + code);
                                                if (onPayStatusListener != null)
                                                    onPayStatusListener.onError(code + "");
                                            } else {
                                                // The success payload is the history record list
                                                // serialized with fastjson.
                                                onPayStatusListener.onSuccess(JSON.toJSONString(purchaseHistoryRecordList));
                                            }
                                        }
                                    }
                                }
                            }
                    );

                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                if (onPayStatusListener != null) {
                    onPayStatusListener.onError(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED + "");
                }
            }
        });
    }

    /**
     * Receives the purchase list, or null when the query failed.
     */
    interface queryPurchasesListener {
        void onFinish(List<Purchase> list);
    }

    /**
     * Expects a connected client; its only caller, buyAutoRenewal, runs after googlePay's setup
     * succeeded.
     */
    final void queryPurchasesAsync(String productType, queryPurchasesListener listener) {
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(productType)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            Log.e(GOOGLEPAY_TAG, "queryPurchasesAsync，" + billingResult.getDebugMessage());
                            listener.onFinish(null);
                        } else {
                            listener.onFinish(purchases);
                        }
                    }
                }
        );
    }

    /**
     * onSuccess receives JSON or a status message; onError receives either a response code as text
     * or a message.
     */
    public interface OnPayStatusListener {
        /**
         * 成功
         */
        void onSuccess(String data);

        /**
         * 失败
         */
        void onError(String code);
    }


    /**
     * Consumes a one-time purchase token so the product can be bought again. It does not start a
     * connection, so it relies on a client created by an earlier call. An empty token or a missing
     * client is reported to the listener immediately.
     */
    public void consume(String purchaseToken, OnPayStatusListener listener) {
        if (TextUtils.isEmpty(purchaseToken)) {
            Log.e(GOOGLEPAY_TAG, "核销失败 purchaseToken empty");
            listener.onError("核销失败 purchaseToken empty");
            return;
        }
        if (billingClient == null) {
            Log.e(GOOGLEPAY_TAG, "核销失败 billingClient == null");
            listener.onError("核销失败 billingClient == null");
            return;
        }
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        // The outcome is asynchronous; the listener gets a fixed success text or the failure's
        // debug message.
        billingClient.consumeAsync(consumeParams, (billingResult, purchaseToken1) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Log.e(GOOGLEPAY_TAG, "核销失败,code = " + billingResult.getResponseCode() + ",msg=" + billingResult.getDebugMessage() + ",purchaseToken=" + purchaseToken1);
                listener.onError("核销失败，" + billingResult.getDebugMessage());
            } else {
                Log.e(GOOGLEPAY_TAG, "核销成功");
                listener.onSuccess("核销成功");
            }
        });

    }

    /**
     * prams is a JSON array of GetPriceParams. Its keys must match the public field names, for
     * example [{"SkuId":"a","IsAutoRenewal":false}]. The parsed items are filled in place and
     * returned to Unity under GooglePrice.
     */
    public void getSkuPrice(Activity context, String prams) {
        // The TypeReference makes fastjson build GetPriceParams elements rather than generic maps.
        List<GetPriceParams> items = JSON.parseObject(prams,
                new TypeReference<List<GetPriceParams>>() {
                });
        initGooglePay(context);
        // Every requested item goes into one query, each typed as SUBS or INAPP from its own
        // IsAutoRenewal flag.
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (GetPriceParams item : items) {
            productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(item.SkuId).setProductType(item.IsAutoRenewal ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP).build());
        }
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        if (billingClient == null) {
            AndroidBridge.callUnity(OnBackCode.GooglePrice, "billingClient null", false);
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // A failed setup is reported once with its code and message, and no query is made.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    AndroidBridge.callUnity(OnBackCode.GooglePrice, "billingClient startConnection fail: " + billingResult.getResponseCode() + "," + billingResult.getDebugMessage(), false);
                    return;
                }
                // Every outcome after setup goes back under GooglePrice, flagged false on failure.
                billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult1, productDetailsList) -> {
                    // The activity is checked before anything else, so a destroyed activity gets a
                    // failure even when the query succeeded.
                    if (context == null || context.isDestroyed()) {
                        Log.e(GOOGLEPAY_TAG, "context null or destroyed");
                        AndroidBridge.callUnity(OnBackCode.GooglePrice, "context null or destroyed", false);
                        return;
                    }

                    if (billingResult1.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        AndroidBridge.callUnity(OnBackCode.GooglePrice, "queryProductDetailsAsync fail: " + billingResult1.getResponseCode() + "," + billingResult1.getDebugMessage(), false);
                        return;
                    }
                    for (ProductDetails productDetails : productDetailsList) {
                        Log.e(GOOGLEPAY_TAG, productDetailsList.toString());
                        // Subscriptions are priced per offer and matched on both SkuId and PlanId;
                        // offers sharing a base plan id are all visited, so the last one listed
                        // sets that item's price.
                        if (BillingClient.ProductType.SUBS.equals(productDetails.getProductType())) {
                            List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
                            if (subscriptionOfferDetails != null) {
                                for (ProductDetails.SubscriptionOfferDetails subscriptionOfferDetail : subscriptionOfferDetails) {
                                    // Prices come in micros, so 4990000 micros / 1000000f gives
                                    // 4.99. Only the first pricing phase of each offer is used.
                                    float price = subscriptionOfferDetail.getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros() / 1000000f;
                                    // Currency.getSymbol follows the default locale, so one
                                    // currency code can give different symbols on different
                                    // devices.
                                    String CurrencySymbol = Currency.getInstance(subscriptionOfferDetail.getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode()).getSymbol();
                                    String skuId = productDetails.getProductId();
                                    String planId = subscriptionOfferDetail.getBasePlanId();
                                    Log.e(GOOGLEPAY_TAG, "skuId " + skuId);
                                    Log.e(GOOGLEPAY_TAG, "planId " + planId);
                                    for (GetPriceParams item : items) {
                                        if (skuId.equals(item.SkuId) && planId.equals(item.PlanId)) {
                                            item.Price = price;
                                            item.CurrencySymbol = CurrencySymbol;
                                        }
                                    }
                                }
                            }
                        } else {
                            // One-time products are matched on SkuId alone, so every item with
                            // that SkuId gets the price whatever its PlanId.
                            float price = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000f;
                            String CurrencySymbol = Currency.getInstance(productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode()).getSymbol();
                            String skuId = productDetails.getProductId();
                            Log.e(GOOGLEPAY_TAG, "skuId " + skuId);
                            for (GetPriceParams item : items) {
                                if (skuId.equals(item.SkuId)) {
                                    item.Price = price;
                                    item.CurrencySymbol = CurrencySymbol;
                                }
                            }
                        }

                    }

                    // Items with no matching product keep their defaults of Price 0 and an empty
                    // CurrencySymbol, but are still returned with a true flag.
                    AndroidBridge.callUnity(OnBackCode.GooglePrice, JsonUtils.toJson(items), true);
                });
            }

            // A disconnect here sends nothing to Unity, so a price request can go unanswered.
            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }
}
