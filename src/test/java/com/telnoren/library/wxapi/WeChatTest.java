/*
 * Tests for the WeChat bridge. Before each test, a static field is reset and the app id is
 * initialised on id 30. `answer` builds the intent the WeChat app would send and launches
 * WXEntryActivity with it. Login results reach Unity on id 30 and pay results on id 31, each
 * carrying either the value or the error code as text.
 */
package com.telnoren.library.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.telnoren.library.BridgeTestBase;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WeChatTest extends BridgeTestBase {
    /**
     * Used for init, inside the answer's content and in the pay request.
     */
    private static final String APP_ID = "wx0123456789abcdef";

    /**
     * Each test starts as a new game process would, before the first init, with Android 14's
     * rule that a receiver names whether other apps may reach it.
     */
    @Before
    public void initWeChat() throws Exception {
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        // _activity is static, so without this reset it would keep the value from the previous
        // test in the same JVM.
        Field first = WeiXinUtils.class.getDeclaredField("_activity");
        first.setAccessible(true);
        first.set(null, null);
        assertEquals("0", send("{\"Id\":30,\"Data\":\"" + APP_ID + "\"}"));
    }

    /** WeChat's answer: it starts WXEntryActivity with the response in the intent. */
    private Activity answer(BaseResp resp) throws Exception {
        Bundle extras = new Bundle();
        // The response writes its own fields into the bundle, and those fields become the intent
        // extras.
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=" + APP_ID;
        String pkg = "com.tencent.mm";
        // MD5 of characters 1 to 8 of the content, SDK version, package and a fixed suffix,
        // written as 32 hex digits with leading zeros.
        String checksum = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest((content + Build.SDK_INT + pkg + "mMcShCsTr").substring(1, 9).getBytes())));
        // The extras carry the same content, version and package that the checksum was built from.
        Intent intent = new Intent(activity, WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", pkg)
                .putExtra("_mmessage_checksum", checksum.getBytes());
        // Setup runs onCreate, where the entry activity handles this intent.
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    @Test
    public void initReusesTheApi() {
        Object api = WeiXinUtils.GetApi();
        // A second init with another id still answers "0" but keeps the first API object.
        assertEquals("0", send("{\"Id\":30,\"Data\":\"wxother\"}"));
        assertSame(api, WeiXinUtils.GetApi());
    }

    @After
    public void allReceivers() {
        // Cleared so the receiver check does not carry over to other test classes.
        System.clearProperty("robolectric.validateReceiverExportFlags");
    }

    @Test
    public void initListensForWeChatsRefresh() {
        // The receiver was registered during init while the export check was on.
        assertTrue(shadowOf(activity.getApplication()).hasReceiverForIntent(
                new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")));
    }

    private static SendAuth.Resp login(int errCode, String state) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = "wx-code";
        resp.state = state;
        return resp;
    }

    @Test
    public void loginAnswerWithOurStateSendsTheCode() throws Exception {
        // Id 31 sends the login request, so the answer's state matches WeiXinUtils.ReqState.
        send("{\"Id\":31}");
        Activity entry = answer(login(BaseResp.ErrCode.ERR_OK, WeiXinUtils.ReqState));
        JSONObject message = awaitUnity(30);
        assertTrue(message.getBooleanValue("IsSuccess"));
        assertEquals("wx-code", message.getString("Data"));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void loginWithAnotherStateOrAnErrorSendsTheErrCode() throws Exception {
        // The state does not match, so even with ERR_OK the reply is a failure whose Data is the
        // error code "0".
        answer(login(BaseResp.ErrCode.ERR_OK, "someone-else"));
        JSONObject mismatch = awaitUnity(30);
        assertFalse(mismatch.getBooleanValue("IsSuccess"));
        assertEquals("0", mismatch.getString("Data"));

        UnityPlayer.messages.clear();
        answer(login(BaseResp.ErrCode.ERR_USER_CANCEL, WeiXinUtils.ReqState));
        // A cancel reports its own error code, -2, even when the state matches.
        assertEquals("-2", awaitUnity(30).getString("Data"));
    }

    @Test
    public void payAnswerSendsOpenIdOrErrCode() throws Exception {
        // Pay request on id 32; its fields are an escaped JSON string.
        send("{\"Id\":32,\"Data\":\"{\\\"appid\\\":\\\"" + APP_ID + "\\\",\\\"partnerid\\\":\\\"p\\\",\\\"prepayid\\\":\\\"pp\\\","
                + "\\\"packagevalue\\\":\\\"Sign=WXPay\\\",\\\"noncestr\\\":\\\"n\\\",\\\"timestamp\\\":\\\"1\\\",\\\"sign\\\":\\\"s\\\"}\"}");
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        paid.openId = "open-id";
        Activity entry = answer(paid);
        JSONObject message = awaitUnity(31);
        assertTrue(message.getBooleanValue("IsSuccess"));
        assertEquals("open-id", message.getString("Data"));
        assertTrue(entry.isFinishing());

        // Cleared so the failed answer is read in place of the earlier success.
        UnityPlayer.messages.clear();
        PayResp failed = new PayResp();
        failed.errCode = BaseResp.ErrCode.ERR_COMM;
        answer(failed);
        JSONObject error = awaitUnity(31);
        assertFalse(error.getBooleanValue("IsSuccess"));
        // ERR_COMM arrives as "-1", the error code as text.
        assertEquals("-1", error.getString("Data"));
    }
}
