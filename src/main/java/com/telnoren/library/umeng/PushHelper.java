/*
 * Sets up Umeng push for the app and forwards push events to Unity through AndroidBridge. init
 * registers the device, then installs a message handler, a notification click handler and a
 * vendor-token callback on the shared PushAgent. Each message and click override runs the base SDK
 * handling first, then passes the raw payload with a type label to onMsgCallback, which sends it
 * under UMPush. UpdateAlias acts on a JSON command from the game side to bind or unbind an alias.
 * Every method takes PushAgent from ZHouseApplication.context, so that context must be set before
 * any call.
 */
package com.telnoren.library.umeng;

import android.app.Notification;
import android.content.Context;
import android.util.Log;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.api.UPushThirdTokenCallback;
import com.umeng.message.entity.UMessage;
import com.telnoren.library.AndroidBridge;
import com.telnoren.library.JsonUtils;
import com.telnoren.library.OnBackCode;
import com.telnoren.library.ZHouseApplication;

import java.util.HashMap;
import java.util.Map;

public class PushHelper {
    /**
     * Called from UMengUtils.Init after UMConfigure.init: on a new thread in the main process, and
     * directly in other processes.
     */
    public static void init() {
        Log.e(AndroidBridge.TAG, "PushAgent.register");
        PushAgent mPushAgent = PushAgent.getInstance(ZHouseApplication.context);
        // Unity gets the registration result under UMPushToken: the device token with true, or a
        // text such as "code:<code>, desc:<desc>" with false.
        mPushAgent.register(new UPushRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回deviceToken deviceToken是推送消息的唯一标志
                Log.e(AndroidBridge.TAG, "注册成功：deviceToken：--> " + deviceToken);
                AndroidBridge.callUnity(OnBackCode.UMPushToken, deviceToken, true);
            }

            @Override
            public void onFailure(String code, String desc) {
                String error = "code:" + code + ", desc:" + desc;
                Log.e(AndroidBridge.TAG, "注册失败：--> " + error);
                AndroidBridge.callUnity(OnBackCode.UMPushToken, error, false);
            }
        });
        //设置消息显示个数为0
        mPushAgent.setDisplayNotificationNumber(0);

        // Unity receives "notification" for displayed notifications and "custom" for custom
        // messages; calling super first keeps the SDK's default display and processing.
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithNotificationMessage(Context context, UMessage msg) {
                super.dealWithNotificationMessage(context, msg);
                // The raw payload is sent as text, so the Unity side has to parse it itself.
                String raw = msg.getRaw().toString();
                Log.i(AndroidBridge.TAG, "notification receiver:\n" + raw);
                onMsgCallback("notification", raw);
            }

            // Only logs and returns the base notification, so the notification looks the same as
            // without this override and nothing is sent to Unity.
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                Log.i(AndroidBridge.TAG, "getNotification:\n" + msg.getRaw().toString());
                return super.getNotification(context, msg);
            }

            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                super.dealWithCustomMessage(context, msg);
                String raw = msg.getRaw().toString();
                Log.i(AndroidBridge.TAG, "custom receiver:\n" + raw);
                onMsgCallback("custom", raw);
            }
        };
        mPushAgent.setMessageHandler(messageHandler);

        // The labels "launchApp", "openUrl", "dismissNotification" and "dealWithCustomAction" tell
        // Unity which click action fired; each super call runs the SDK's default action before the
        // forward.
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void launchApp(Context context, UMessage msg) {
                super.launchApp(context, msg);
                String raw = msg.getRaw().toString();
                Log.i(AndroidBridge.TAG, "click launch app:\n" + raw);
                onMsgCallback("launchApp", raw);
            }

            @Override
            public void openUrl(Context context, UMessage msg) {
                super.openUrl(context, msg);
                String raw = msg.getRaw().toString();
                Log.i(AndroidBridge.TAG, "click open deeplink:\n" + raw);
                onMsgCallback("openUrl", raw);
            }

            @Override
            public void dismissNotification(Context context, UMessage msg) {
                super.dismissNotification(context, msg);
                String raw = msg.getRaw().toString();
                Log.i(AndroidBridge.TAG, "dismissNotification:\n" + raw);
                onMsgCallback("dismissNotification", raw);
            }

            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                super.dealWithCustomAction(context, msg);
                String raw = msg.getRaw().toString();
                Log.i(AndroidBridge.TAG, "dealWithCustomAction:\n" + raw);
                onMsgCallback("dealWithCustomAction", raw);
            }
        };

        mPushAgent.setNotificationClickHandler(notificationClickHandler);
        // The vendor channel type and token are only logged; Unity is not told about them.
        UPushThirdTokenCallback upushThirdTokenCallback = new UPushThirdTokenCallback() {

            @Override
            public void onToken(String type, String token) {
                Log.i(AndroidBridge.TAG, "push type:" + type + " token:" + token);
            }
        };
        mPushAgent.setThirdTokenCallback(upushThirdTokenCallback);
    }

    /**
     * Wraps the event as {"Type": type, "OriginalData": raw} and always reports success; tapping a
     * notification that opens the app, for example, gives Type "launchApp".
     */
    private static void onMsgCallback(String type, String originalData) {
        Map<String, Object> ret = new HashMap<String, Object>();
        ret.put("Type", type);
        ret.put("OriginalData", originalData);
        AndroidBridge.callUnity(OnBackCode.UMPush, ret, true);
    }



    /**
     * Expects JSON with AliasType, Alias and a boolean IsAdd; a missing key throws
     * NullPointerException from toString or unboxing, and a non-Boolean IsAdd throws
     * ClassCastException.
     */
    public static void UpdateAlias(String jsonMsg)
    {
        HashMap<String,Object> msgDict = JsonUtils.fromJson(jsonMsg,HashMap.class);
        String aliasType=msgDict.get("AliasType").toString();
        String alias=msgDict.get("Alias").toString();
        boolean isAdd =(Boolean)msgDict.get("IsAdd");
        PushAgent mPushAgent = PushAgent.getInstance(ZHouseApplication.context);
        if(isAdd)
        {
            // The outcome of setAlias, and of the addAlias fallback, is only logged; no result
            // reaches Unity.
            mPushAgent.setAlias(alias, aliasType, (isSuccess, message) -> {
                Log.e(AndroidBridge.TAG, "UpdateAlias setAlias "+isSuccess+","+message);
                // setAlias failed, fall back to adding the alias
                if(!isSuccess){
                    mPushAgent.addAlias(alias, aliasType, (isAdded, addMessage) -> {
                        Log.e(AndroidBridge.TAG, "UpdateAlias addAlias "+isAdded+","+addMessage);
                    });
                }
            });
        }
        else
        {
            // Removal results are likewise only logged.
            mPushAgent.deleteAlias(alias, aliasType, (isSuccess, message) -> Log.e(AndroidBridge.TAG, "UpdateAlias deleteAlias "+isSuccess+","+message));
        }
    }

}
