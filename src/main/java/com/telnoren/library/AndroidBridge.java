/*
 * Routes requests from a Unity player to Android-side helpers and sends the results back to Unity.
 * transferMethod parses a JSON object with an integer "Id" and an optional "Data" string, finds
 * the Unity activity by reflection, and dispatches on the code. Some codes return a string at
 * once; others start asynchronous work whose listeners later report through callUnity. callUnity
 * can only send once getUnityActivity has filled the static UnitySendMessage handle, so it returns
 * false until transferMethod has run at least once. Google login and the contact email pick are
 * handed to BridgeActivity through the Intent extras "code" and "data".
 */
package com.telnoren.library;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.telnoren.library.ali.AliUtils;
import com.telnoren.library.google.GooglePayUtils;
import com.telnoren.library.google.PayParams;
import com.telnoren.library.insta360.Insta360ConnectUtils;
import com.telnoren.library.umeng.PushHelper;
import com.telnoren.library.umeng.UMengUtils;
import com.telnoren.library.wxapi.WeiXinUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class AndroidBridge {
    /**
     * Log tag, also used by BridgeActivity.
     */
    public static String TAG = "ZHouse";
    /**
     * Cached per instance. Once it is non-null the reflection lookup is skipped, so a later change
     * of UnityPlayer.currentActivity is not seen by this instance.
     */
    private Activity _unityActivity;
    /**
     * Static and set only inside getUnityActivity, so callUnity stays unable to send until that
     * lookup has succeeded.
     */
    private static Method _UnitySendMessage;
    private static Class<?> _classtype;

    //获取上下文
    private Activity getUnityActivity() {
        // The lookup repeats on every call while the result is null, for example when
        // currentActivity was still null.
        if (_unityActivity == null) {
            try {
                _classtype = Class.forName("com.unity3d.player.UnityPlayer");
                _unityActivity = (Activity) _classtype.getDeclaredField("currentActivity").get(_classtype);
                _UnitySendMessage = _classtype.getMethod("UnitySendMessage", String.class, String.class, String.class);
            } catch (Exception e) {
                // On failure the method returns null, and transferMethod then answers "".
                Log.e(TAG, "getUnityActivity------获取3dActivity错误");
            }
        }
        return _unityActivity;
    }

    /**
     * 回调unity
     *
     * @param id 回调码
     */
    public static boolean callUnity(int id, Object data, boolean isSuccess) {
        // The handle is filled only by getUnityActivity, so this returns false until
        // transferMethod has run once.
        if (_UnitySendMessage == null) {
            return false;
        } else {
            Log.e(TAG, "callUnity---------方法被调用");
            Map<String, Object> map = new HashMap<>();
            map.put("Id", id);
            map.put("Data", data);
            map.put("IsSuccess", isSuccess);
            try {
                // The arguments are the target object "Main", its method "OnReceiveMsg", and the
                // map as JSON, for example Id, Data "ok" and IsSuccess true. The key order follows
                // HashMap iteration. UnitySendMessage is static, so the receiver passed to invoke
                // does not matter.
                _UnitySendMessage.invoke(_classtype, "Main", "OnReceiveMsg", JsonUtils.toJson(map));
                return true;
            } catch (Exception e) {
                Log.e(TAG, "callUnity--------回调失败");
                Log.e(TAG, "Exception--------" + e.getMessage());
                return false;
            }
        }
    }

    /**
     * 调用方法
     *
     * @param jsonData json数据
     */
    public String transferMethod(String jsonData) {
        // Any exception below, such as a missing or non-numeric "Id", is logged and ends in the
        // final "".
        try {
            Log.e(TAG, "transferMethod-----------");
            if (TextUtils.isEmpty(jsonData)) {
                Log.e(TAG, "jsonData:数据为空");
                return "数据为空";
            }
            Map map = JsonUtils.fromJson(jsonData, Map.class);
            // "Id" must be present and its string form must parse as an int. Otherwise the
            // exception goes to the catch.
            int code = Integer.parseInt(map.get("Id").toString());
            Log.e(TAG, "transferMethod-----------code:" + code);
            // Data defaults to "". openSettings reads "" as a request for this app's details page.
            String data = "";
            if (map.containsKey("Data")) {
                data = map.get("Data").toString();
            }
            Activity activity = getUnityActivity();
            // Every case needs the activity, so a failed lookup returns "" before any dispatch.
            if (activity == null) {
                Log.e(TAG, "transferMethod无法获取上下文");
                return "";
            }
            // Codes that answer at once return a string: "1"/"0" for the network check and UMeng
            // init, the WeChat init result as text, the Android ID, and the Reconnect result. All
            // other codes return "" and report later through callUnity, if at all.
            switch (code) {
                case TransferMethodCode.AliPay:
                    AliUtils.Pay(activity, data);
                    break;
                case TransferMethodCode.AliPhone:
                    AliUtils.PhoneLogin(activity, data);
                    break;
                case TransferMethodCode.OpenSettings:
                    openSettings(activity, data);
                    break;
                case TransferMethodCode.GoogleLogin:
                // Both need onActivityResult, so they run inside BridgeActivity rather than here.
                case TransferMethodCode.OpenContactsEmail:
                    runOnBridge(activity, code, data);
                    break;
                case TransferMethodCode.GetNetStatus:
                    return isNetworkConnected(activity) ? "1" : "0";
                case TransferMethodCode.Vibrator:
                    vibrator(activity, data);
                    break;
                case TransferMethodCode.WxInit:
                    return WeiXinUtils.init(activity, data) + "";
                case TransferMethodCode.WxLogin:
                    WeiXinUtils.Login();
                    break;
                case TransferMethodCode.WxPay:
                    WeiXinUtils.Pay(data);
                    break;
                case TransferMethodCode.UMInit:
                    return UMengUtils.Init(data) ? "1" : "0";
                case TransferMethodCode.UMEvent:
                    UMengUtils.OnEvent(data);
                    break;
                case TransferMethodCode.UMCrashCustom:
                    UMengUtils.CrashCustom(data);
                    break;
                case TransferMethodCode.UMUpdateAlias:
                    PushHelper.UpdateAlias(data);
                    break;
                case TransferMethodCode.AliOssUpload:
                    ossUp(activity, data);
                    break;
                case TransferMethodCode.GooglePrice:
                    GooglePayUtils.getInstance().getSkuPrice(activity, data);
                    break;
                case TransferMethodCode.GetAndroidID:
                    return getAndroidId(activity);
                case TransferMethodCode.OpenInsta360:
                    Insta360ConnectUtils.getPermissions(activity,data);
                    break;
                case TransferMethodCode.Insta360Reconnect:
                    return Insta360ConnectUtils.Reconnect(activity,data);
                case TransferMethodCode.Pay:
                    googlePay(activity,data);
                    break;
                case TransferMethodCode.PayConsume:
                    consume(data);
                    break;
                case TransferMethodCode.QueryHistory:
                    queryHistory(activity);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception:-----------" + e.getMessage());
        }
        return "";
    }

    private void googlePay(Activity activity,String data){
        // Data must hold SkuId, OrderNo, AccountId, IsAutoRenewal, OldSkuId and ReplacementMode,
        // plus PlanId when auto-renewal is on. A missing key throws, and transferMethod catches it
        // before any purchase starts.
        HashMap map = JsonUtils.fromJson(data, HashMap.class);
        if (map != null) {
            Log.e(TAG, "googlePay-------map:"+map);
            String SkuId = map.get("SkuId").toString();
            String OrderNo = map.get("OrderNo").toString();
            String AccountId = map.get("AccountId").toString();
            // Only the string "1" turns auto-renewal on. Any other value gives false and an empty
            // planId.
            Boolean IsAutoRenewal=map.get("IsAutoRenewal").toString().equals("1");
            String OldSkuId=map.get("OldSkuId").toString();
            // The cast needs the decoded value to be an Integer. Any other boxed type throws
            // ClassCastException, which transferMethod catches.
            int ReplacementMode= (int) map.get("ReplacementMode");
            String PlanId=IsAutoRenewal? map.get("PlanId").toString():"";
            PayParams params=new PayParams();
            params.skuId=SkuId;
            params.orderNo=OrderNo;
            params.accountId=AccountId;
            params.isAutoRenewal=IsAutoRenewal;
            params.oldSkuId=OldSkuId;
            params.planId=PlanId;
            params.ReplacementMode=ReplacementMode;
            GooglePayUtils.getInstance().googlePay(activity, params, new GooglePayUtils.OnPayStatusListener() {
                @Override
                public void onSuccess(String msg) {
                    // The pay result is reported to Unity under PayBack, for success and failure
                    // alike.
                    callUnity(OnBackCode.PayBack, msg, true);
                }

                @Override
                public void onError(String msg) {
                    Log.e(TAG, "googlePay-------"+msg);
                    callUnity(OnBackCode.PayBack, msg, false);
                }
            });
        } else {
            Log.e(TAG, "HashMap为空");
        }
    }
    private void consume(String data){
        // Needs a "Token" key. If the JSON decodes to null, nothing is consumed and Unity gets no
        // callback.
        HashMap map = JsonUtils.fromJson(data, HashMap.class);
        if (map != null) {
            String token = map.get("Token").toString();
            GooglePayUtils.getInstance().consume(token, new GooglePayUtils.OnPayStatusListener() {
                @Override
                public void onSuccess(String msg) {
                    callUnity(OnBackCode.PayConsumeBack, msg, true);
                }

                @Override
                public void onError(String msg) {
                    Log.e(TAG, "consume-------"+msg);
                    callUnity(OnBackCode.PayConsumeBack, msg, false);
                }
            });

        }
    }
    private void queryHistory(Activity activity){
       // Success and failure both report under PayHistory and differ only in IsSuccess.
       GooglePayUtils.getInstance().queryHistory(activity, new GooglePayUtils.OnPayStatusListener() {
           @Override
           public void onSuccess(String msg) {
               callUnity(OnBackCode.PayHistory, msg, true);

           }

           @Override
           public void onError(String msg) {
               Log.e(TAG, "queryHistory-------"+msg);
               callUnity(OnBackCode.PayHistory, msg, false);

           }
       });
    }

    //阿里云oss
    private void ossUp(Activity activity, String data) {
        // All seven keys are required and are passed to toUpLoadRename in its parameter order. A
        // missing key throws before any upload starts.
        HashMap map = JsonUtils.fromJson(data, HashMap.class);
        if (map != null) {
            String AccessKeyId = map.get("AccessKeyId").toString();
            String AccessKeySecret = map.get("AccessKeySecret").toString();
            String Token = map.get("Token").toString();
            String EndPoint = map.get("EndPoint").toString();
            String FileName = map.get("FileName").toString();
            String BucketName = map.get("BucketName").toString();
            String FileToUpload = map.get("FileToUpload").toString();
            OssUpLoadUtils.toUpLoadRename(activity, AccessKeyId, AccessKeySecret, Token, EndPoint, FileToUpload, BucketName, FileName, new OssUpLoadUtils.UploadListener() {
                @Override
                public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
                    // On success Unity receives the whole request serialized to JSON, not the
                    // result object.
                    callUnity(OnBackCode.AliOssUploadBack, JsonUtils.toJson(putObjectRequest), true);
                }

                @Override
                public void onFailure(PutObjectRequest putObjectRequest, ClientException clientException, ServiceException serviceException) {
                    // The SDK passes one of the two exceptions and null for the other. Unity
                    // receives the message of the one it passed.
                    Exception e = clientException != null ? clientException : serviceException;
                    Log.e(TAG, "ossUp-------onFailure--msg:" + e.getMessage());
                    callUnity(OnBackCode.AliOssUploadBack, e.getMessage(), false);
                }
            });
        }
    }

    //打开设置界面
    private void openSettings(Activity activity, String data) {
        try {
            Intent intent;
            // An empty data string opens this app's details page in system settings. Any other
            // value is used as an Intent action, such as a Settings.ACTION_* string.
            if (data.isEmpty()) {
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            } else {
                intent = new Intent(data);
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            // Failures such as no activity handling the action are logged only, and Unity is not
            // told.
            Log.e(TAG, "openSettings调用失败--------" + e.getMessage());
        }
    }

    //运行BridgeActivity
    private void runOnBridge(Activity activity, int code, String data) {
        // BridgeActivity reads the "code" and "data" extras to choose its flow.
        Intent intent = new Intent(activity, BridgeActivity.class);
        intent.putExtra("code", code);
        intent.putExtra("data", data);
        activity.startActivity(intent);
    }

    //获取网络状态
    public static boolean isNetworkConnected(Activity activity) {
        boolean isNet = false;
        // Returns true only when an active network exists and is both connected and available. A
        // null manager or no active network gives false.
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(activity.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                if (networkInfo.isConnected()) {
                    if (networkInfo.isAvailable()) {
                        isNet = true;
                    }
                }
            }
        }
        return isNet;
    }

    //震动功能
    public static void vibrator(Activity activity, String data) {
        // Data holds either "Times" with "Repeat", or a single "Time" in milliseconds.
        HashMap map = JsonUtils.fromJson(data, HashMap.class);
        Log.e(TAG, "vibrator----" + map.toString());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // Stops any running vibration, so a new request replaces the old one.
            vibrator.cancel();
            if (map.containsKey("Times")) {
                // Times is a comma-separated pattern of off and on durations, and Repeat is the
                // index to loop from. For example, "0,200,100,200" with Repeat -1 vibrates 200 ms,
                // pauses 100 ms, vibrates 200 ms, and does not repeat.
                int repeat = (int) map.get("Repeat");
                String t = map.get("Times").toString();
                String[] split = t.split(",");
                long[] longs = new long[split.length];
                for (int i = 0; i < split.length; i++) {
                    longs[i] = Long.parseLong(split[i]);
                }
                vibrator.vibrate(longs, repeat);
            } else {
                int time = (int) map.get("Time");
                vibrator.vibrate(time);
            }
        } else {
            Log.e(TAG, "vibrator null");
        }
    }

    //获取AndroidId
    private static String getAndroidId(Activity activity) {
        // Stays "" if the lookup throws.
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Log.e(TAG, "getAndroidId调用失败--------" + e.getMessage());
        }
        return androidId;
    }
}
