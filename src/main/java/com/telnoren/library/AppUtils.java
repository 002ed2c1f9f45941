/*
 * Static Android helpers with no shared state. They convert between dp and px using the display
 * density, and fall back to the unscaled value when resources can't be read. They also read the
 * raw screen width and height, check whether location is on, read the connected Wi-Fi SSID and
 * open the Wi-Fi settings page.
 */
package com.telnoren.library;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class AppUtils {

    // 根据手机的分辨率从 dp 的单位 转成为 px(像素)
    public static int dp2px(Context context, float dpValue) {
        // Rounds to nearest by adding 0.5 before the int cast: 10 dp at density 2.75 gives 27.5 +
        // 0.5, cast to 28. Any exception while reading density, such as one from a null context,
        // returns the input truncated and unscaled.
        float scale;
        try {
            scale = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            return (int) dpValue;
        }
        return (int) (dpValue * scale + 0.5f);
    }

    // 根据手机的分辨率px(像素)的单位 转成为 dp
    public static int px2dp(Context context, float pxValue) {
        float scale;
        try {
            scale = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            return (int) pxValue;
        }
        // Same rounding in the other direction: 100 px at density 2.75 is 36.36 + 0.5, cast to 36.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int getPhoneWidthPixels(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Without a WindowManager the metrics stay unfilled, so the method returns 0 instead of
        // failing.
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(outMetrics);
        }
        return outMetrics.widthPixels;
    }

    /**
     * 获取屏幕的高度
     */
    public static int getPhoneHeightPixels(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(outMetrics);
        }

        return outMetrics.heightPixels;

    }

    // 定位是否开启（GPS 或网络定位）
    public static boolean isOpenGPS(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True if either provider is on; a missing LocationManager counts as off.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    // 当前连接的 wifi 名称，不带引号；取不到时为 ""
    public static String getWifiSSID(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        // Removes every double quote, so a name reported with surrounding quotes comes back bare.
        return ssid == null ? "" : ssid.replace("\"", "");
    }

    // 打开 wifi 设置页
    public static void toWifiSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // NEW_TASK is needed because the context may not be an Activity; setFlags replaces any
        // flags already on the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
