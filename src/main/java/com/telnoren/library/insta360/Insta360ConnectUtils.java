/*
 * Checks the conditions needed to reach the camera over Wi-Fi and opens the camera screen when
 * they hold. getPermissions stores any JSON options in msgMap, asks for fine location if it is
 * missing, then calls connectCamera. connectCamera requires location services to be on and the
 * current Wi-Fi SSID to contain ".OSC" before it starts Insta360Activity. Each unmet condition is
 * reported through AndroidBridge.callUnity with a reason string, and the matching settings screen
 * is opened; Reconnect repeats one check after the user returns.
 */
package com.telnoren.library.insta360;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.telnoren.library.AndroidBridge;
import com.telnoren.library.AppUtils;
import com.telnoren.library.JsonUtils;
import com.telnoren.library.OnBackCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Insta360ConnectUtils {
    /**
     * Shared static options parsed from the last non-empty msg; an empty msg leaves the previous
     * value in place.
     */
    public static HashMap msgMap;
    /**
     * Last SSID read, overwritten by both connectCamera and Reconnect.
     */
    private static String mSSIDStr;

    //获取定位权限
    public static void getPermissions(Context mContext, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            msgMap = JsonUtils.fromJson(msg, HashMap.class);
        }
        List<String> permissions = new ArrayList<>();
        permissions.add(Permission.ACCESS_FINE_LOCATION);
        if (!XXPermissions.isGranted(mContext, permissions)) {
            XXPermissions.with(mContext)
                    .permission(permissions)
                    .request(new OnPermissionCallback() {

                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            connectCamera(mContext);
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            Log.e(AndroidBridge.TAG, "未开启定位及存储权限，相机无法正常工作，请尝试在手机权限管理中开启权限后重新连接相机");
                            // Denial is reported as "Denied", and no connection is attempted.
                            AndroidBridge.callUnity(OnBackCode.OpenInsta360, "Denied", false);
                        }
                    });
        } else {
            connectCamera(mContext);
        }
    }

    private static void connectCamera(Context mContext) {
        boolean enable = AppUtils.isOpenGPS(mContext);// 判断GPS开启
        if (enable) {
            // 定位开启，连接wifi
            mSSIDStr = AppUtils.getWifiSSID(mContext);
            // The SSID must be non-empty and contain ".OSC"; any other network sends the user to
            // Wi-Fi settings after reporting "NoWIFI".
            if (!TextUtils.isEmpty(mSSIDStr) && mSSIDStr.contains(".OSC")) { // 判断wifi名称
                Log.e(AndroidBridge.TAG, "start Insta360Activity");
                mContext.startActivity(new Intent(mContext, Insta360Activity.class));
            } else {
                // 转到设置wifi页面
                Log.e(AndroidBridge.TAG, "转到连接wifi");
                AndroidBridge.callUnity(OnBackCode.OpenInsta360, "NoWIFI", false);
                AppUtils.toWifiSetting(mContext);
            }
        } else {
            // 未开启gps
            Log.e(AndroidBridge.TAG, "转到连接gps");
            AndroidBridge.callUnity(OnBackCode.OpenInsta360, "NoGPS", false);
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // The new-task flag allows settings to be started from a context that is not an
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                // 无定位设置页时转到系统设置
                intent.setAction(Settings.ACTION_SETTINGS);
                try {
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A msg of "1" rechecks location services and anything else rechecks the SSID; when the check
     * passes, connectCamera runs again and "1" is returned, otherwise "0". With "1" and location
     * on, connectCamera still checks Wi-Fi, so it can report "NoWIFI" while this method returns
     * "1".
     */
    public static String Reconnect(Context context, String msg) {
        if("1".equals(msg)){
            // 定位是否开启的判断
            boolean enable = AppUtils.isOpenGPS(context);// 判断GPS开启
            if (enable) {
                connectCamera(context);
                return "1";
            }
        }else {
            // wifi名称的判断
            mSSIDStr = AppUtils.getWifiSSID(context);
            if (!TextUtils.isEmpty(mSSIDStr) && mSSIDStr.contains(".OSC")) { // 判断wifi名称
                connectCamera(context);
                return "1";
            }
        }
        return "0";
    }

    //获取照片读写权限
    private List<String> getImagePermission() {
        List<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Permission.READ_MEDIA_IMAGES);
            permissions.add(Permission.READ_MEDIA_VIDEO);
        } else {
            permissions.add(Permission.READ_EXTERNAL_STORAGE);
            permissions.add(Permission.WRITE_EXTERNAL_STORAGE);
        }
        return permissions;
    }

    private static void showToastMsg(Context mContext, String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
}
