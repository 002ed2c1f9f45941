/*
 * Entry points for Umeng analytics, push and crash reporting, each driven by arguments or JSON
 * text from the game side. PreInit passes key and channel to UMConfigure.preInit, and Init runs
 * full setup. Init reads the keys, sets the five UYMManager flags, reports policy consent,
 * initializes the SDK, starts PushHelper.init and calls onAppStart. OnEvent records analytics
 * events and CrashCustom attaches text to crash reports.
 */
package com.telnoren.library.umeng;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;
import com.umeng.message.PushAgent;
import com.umeng.umcrash.UMCrash;
import com.umeng.umcrash.UMCrashCallback;
import com.uyumao.sdk.UYMManager;
import com.telnoren.library.AndroidBridge;
import com.telnoren.library.JsonUtils;
import com.telnoren.library.ZHouseApplication;

import java.util.HashMap;

public class UMengUtils {


    public static void PreInit(String key, String channel) {
        Log.e(AndroidBridge.TAG, "UMConfigure.PreInit");
        //友盟预初始化
        UMConfigure.preInit(ZHouseApplication.context, key, channel);
    }

    /**
     * Needs the JSON keys AppKey, Channel, MessageSecret and the Booleans EnableYm1 to EnableYm5;
     * any missing key throws NullPointerException before the SDK is initialized. Returns
     * UMConfigure.isInit as read after init.
     */
    public static boolean Init(String jsonMsg) {
        Context context = ZHouseApplication.context;
        HashMap<String, Object> msgDict = JsonUtils.fromJson(jsonMsg, HashMap.class);
        String key = msgDict.get("AppKey").toString();
        String channel = msgDict.get("Channel").toString();
        String messageSecret = msgDict.get("MessageSecret").toString();
        Log.e(AndroidBridge.TAG, "友盟初始化，key=" + key + " ,channel=" + channel);

        UYMManager.enableYm1(context, (Boolean) msgDict.get("EnableYm1"));
        UYMManager.enableYm2(context, (Boolean) msgDict.get("EnableYm2"));
        UYMManager.enableYm3(context, (Boolean) msgDict.get("EnableYm3"));
        UYMManager.enableYm4(context, (Boolean) msgDict.get("EnableYm4"));
        UYMManager.enableYm5(context, (Boolean) msgDict.get("EnableYm5"));

        // Consent is always reported as granted before init runs.
        UMConfigure.submitPolicyGrantResult(context, true);
        UMConfigure.init(context, key, channel, UMConfigure.DEVICE_TYPE_PHONE, messageSecret);
        Log.e(AndroidBridge.TAG, "友盟初始化" + UMConfigure.isInit);

        //推送初始化
        if (UMUtils.isMainProgress(context)) {
            Log.e(AndroidBridge.TAG, "PushHelper：init Thread");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PushHelper.init();
                }
            }).start();
        } else {
            Log.e(AndroidBridge.TAG, "PushHelper：init");
            PushHelper.init();
        }

        // In the main process this can run before PushHelper.init on the other thread has
        // finished.
        PushAgent.getInstance(context).onAppStart();

        return UMConfigure.isInit;
    }

    /**
     * Type is required and Data is optional JSON text; for {"Type":"level","Data":"{\"n\":3}"},
     * Data parses to a map and onEventObject("level", {n:3}) is sent.
     */
    public static void OnEvent(String jsonMsg) {
        HashMap<String, Object> msgDict = JsonUtils.fromJson(jsonMsg, HashMap.class);

        String type = msgDict.get("Type").toString();
        String data = "";
        HashMap<String, Object> dataDict = null;

        if (msgDict.containsKey("Data")) {
            data = msgDict.get("Data").toString();
            dataDict = JsonUtils.fromJson(data, HashMap.class);
        }

        // When Data is absent or parses to null, onEvent receives the plain string instead; with
        // no Data that string is empty.
        if (dataDict != null)
            MobclickAgent.onEventObject(ZHouseApplication.context, type, dataDict);
        else
            MobclickAgent.onEvent(ZHouseApplication.context, type, data);
        Log.e(AndroidBridge.TAG, "事件：" + type + "=" + data);
    }

    /**
     * Each call registers a new callback that returns this data, so the crash SDK gets the text
     * from the latest call.
     */
    public static void CrashCustom(final String data) {
        UMCrash.registerUMCrashCallback(new UMCrashCallback() {
            @Override
            public String onCallback() {
                return data;
            }
        });
    }
}
