/*
 * Application subclass that, when the process starts, stores the application context in a static
 * field. It then pre-initializes the SDK behind UMengUtils from manifest meta-data. Other classes
 * such as AliUtils read the static context, so it is null until onCreate has run.
 */
package com.telnoren.library;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;
import com.telnoren.library.umeng.UMengUtils;

/*
    必须要声明一个application，用于初始化zhouse 使用的相关第三方库
 */
public class ZHouseApplication extends Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();
        Log.e(AndroidBridge.TAG, "ZHouseApplication");

        initUmengSDK();
    }

    //从manifest的meta-data中读取友盟参数并预初始化
    private void initUmengSDK()
    {

        try {

            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(ZHouseApplication.this.getPackageName(), PackageManager.GET_META_DATA);

            Bundle metaData = appInfo.metaData;

            if (metaData != null) {

                String appkey = metaData.getString("umeng_key");
                String channel = metaData.getString("umeng_channel");
                // Bundle.getBoolean returns false when umeng_log is absent, so SDK logging stays
                // off by default.
                Boolean log = metaData.getBoolean("umeng_log");
                if (log) {
                    UMConfigure.setLogEnabled(true);
                }

                Log.e(AndroidBridge.TAG, "metaData key=" + appkey + " ,channel=" + channel + ",log=" + log);
                // Pre-init runs only when both key and channel are present and non-empty.
                // Otherwise the SDK is left untouched, and only the log line above shows what was
                // read.
                if (appkey != null && channel != null && !appkey.equals("") && !channel.equals(""))
                {
                    //友盟预初始化
                    UMengUtils.PreInit(appkey,channel);
                }

            } else {
                Log.e(AndroidBridge.TAG, "ZHouseApplication metaData null");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(AndroidBridge.TAG, "获取友盟参数失败");
            e.printStackTrace();
        }

    }
}
