/*
 * Covers the Alipay command, Id 50, and the one-click phone login, Id 51, whose results reach
 * Unity under Id 51. The login command is sent before each test. The tests then read the helper's
 * private fields by reflection: loginPageOpen shows whether the login page was closed, and the
 * token and click listeners the bridge registered are called directly with result codes.
 */
package com.telnoren.library.ali;

import com.alibaba.fastjson.JSONObject;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.telnoren.library.BridgeTestBase;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AliTest extends BridgeTestBase {

    @Test
    public void alipayResultReachesUnity() {
        // Data is the payment order string, passed on as is; the outcome is reported
        // asynchronously under Id 50.
        send("{\"Id\":50,\"Data\":\"app_id=2021000000000000&biz_content=%7B%7D\"}");
        JSONObject result = awaitUnity(50);
        assertTrue(result.getBooleanValue("IsSuccess"));
        // The reported Data is a text form of the payment result, beginning with resultStatus.
        assertTrue(result.getString("Data").startsWith("{resultStatus="));
    }

    private PhoneNumberAuthHelper helper;

    @Before
    public void phoneLogin() {
        // Data is a JSON string with Secret and Timeout; the helper fetched next is the one the
        // tests inspect.
        send("{\"Id\":51,\"Data\":\"{\\\"Secret\\\":\\\"s\\\",\\\"Timeout\\\":5000}\"}");
        helper = PhoneNumberAuthHelper.getInstance(activity, null);
    }

    private Object field(String name) throws Exception {
        Field field = PhoneNumberAuthHelper.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(helper);
    }

    private void reopen() throws Exception {
        // Marks the login page as open and clears Unity's messages. Each callback below is then
        // judged on whether it closes the page and on the message it alone sends.
        Field field = PhoneNumberAuthHelper.class.getDeclaredField("loginPageOpen");
        field.setAccessible(true);
        field.set(helper, true);
        UnityPlayer.messages.clear();
    }

    @Test
    public void oneClickLoginThatCantRunReportsFailureAndClosesPage() throws Exception {
        JSONObject failure = awaitUnity(51);
        assertFalse(failure.getBooleanValue("IsSuccess"));
        // Without a mobile network the login fails at once: the failure carries
        // CODE_NO_MOBILE_NETWORK and the page is marked closed.
        assertTrue(failure.getString("Data").contains(PhoneNumberAuthHelper.CODE_NO_MOBILE_NETWORK));
        assertEquals(false, field("loginPageOpen"));
    }

    @Test
    public void tokenResults() throws Exception {
        // The failure from the command sent in @Before is awaited first, so it cannot be mistaken
        // for a later answer.
        awaitUnity(51);
        TokenResultListener listener = (TokenResultListener) field("tokenResultListener");

        reopen();
        // Code 600001 only reports that the page is shown, so the page stays open afterwards.
        listener.onTokenSuccess("{\"code\":\"600001\",\"msg\":\"page shown\"}");
        assertEquals(true, field("loginPageOpen"));
        // Code 600000 carries the token, which is sent as a success and closes the page.
        listener.onTokenSuccess("{\"code\":\"600000\",\"token\":\"phone-token\"}");
        JSONObject token = awaitUnity(51);
        assertTrue(token.getBooleanValue("IsSuccess"));
        assertEquals("phone-token", token.getString("Data"));
        assertEquals(false, field("loginPageOpen"));

        reopen();
        // A failed result with this code closes the page but sends nothing. Idling the looper
        // first ensures no posted message is missed.
        listener.onTokenFailed("{\"code\":\"700000\",\"msg\":\"cancel\"}");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(UnityPlayer.messages.isEmpty());
        assertEquals(false, field("loginPageOpen"));
    }

    @Test
    public void pageClicks() throws Exception {
        awaitUnity(51);
        AuthUIControlClickListener clicks = (AuthUIControlClickListener) field("uiClickListener");

        reopen();
        // Code 700001 sends a failure with a fixed text and closes the page.
        clicks.onClick("700001", activity, "");
        JSONObject other = awaitUnity(51);
        assertFalse(other.getBooleanValue("IsSuccess"));
        assertEquals("点击了授权页默认切换其他登录方式", other.getString("Data"));
        assertEquals(false, field("loginPageOpen"));

        for (String back : new String[]{"700010", "700011"}) {
            reopen();
            // Codes 700010 and 700011 close the page silently; the malformed third argument shows
            // they do not depend on parsing it.
            clicks.onClick(back, activity, "{bad json");
            assertEquals(false, field("loginPageOpen"));
            assertTrue(UnityPlayer.messages.isEmpty());
        }
        reopen();
        // Code 700003 with a checkbox state leaves the page open.
        clicks.onClick("700003", activity, "{\"isChecked\":true}");
        assertEquals(true, field("loginPageOpen"));
    }
}
