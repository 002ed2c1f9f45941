/*
 * Reports two SDK flows through AndroidBridge.callUnity: app payment via PayTask and one-tap
 * phone-number login via PhoneNumberAuthHelper. Pay runs the blocking payV2 on a new thread and
 * always reports its raw result with true. On its first call, PhoneLogin builds one static auth
 * helper and wires in the token listener, custom views and page style from setUIConfig. Every call
 * then requests a token. Login sends true only with a token, and false on failures or on a switch
 * to another login method. Cancel and back close the page with no callback.
 */
package com.telnoren.library.ali;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alipay.sdk.app.PayTask;
import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.CustomInterface;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.telnoren.library.AndroidBridge;
import com.telnoren.library.AppUtils;
import com.telnoren.library.JsonUtils;
import com.telnoren.library.OnBackCode;
import com.telnoren.library.R;
import com.telnoren.library.ZHouseApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AliUtils {

    private static PhoneNumberAuthHelper _mAuthHelper;

    public static void Pay(Activity activity, String json)
    {
        Log.e(AndroidBridge.TAG, "AliPay");

        // 订单信息
        final String orderInfo = json;
        Runnable rb = new Runnable() {

            @Override
            public void run() {
                PayTask task = new PayTask(activity);
                // payV2 blocks until the payment flow ends, so it runs here off the caller's
                // thread.
                Map<String, String> result = task.payV2(orderInfo, true);
                String s = result.toString();
                Log.e(AndroidBridge.TAG, "result：" + s);
                // The whole result map is sent as its toString text with the flag always true, so
                // the receiver must read the status inside that text.
                AndroidBridge.callUnity(OnBackCode.AliPay, s, true);
            }
        };

        // 在子线程中调用支付
        Thread rbThread = new Thread(rb);
        rbThread.start();
    }

    public static void PhoneLogin(Activity activity,String json)
    {
        //解析appkey和timeout(阿里秘钥)
        Map<String,Object>params = JsonUtils.fromJson(json,HashMap.class);
        // A missing Secret or Timeout entry throws here, since neither read checks for null.
        String appkey =params.get("Secret").toString();
        int timeout = (int)params.get("Timeout");

        // The helper, its listener and its page styling are set up once per process. Later calls
        // reuse them, so a different Secret passed after the first call is never applied, while
        // timeout is read on every call.
        if (_mAuthHelper == null)
        {
            _mAuthHelper = PhoneNumberAuthHelper.getInstance(activity, new TokenResultListener() {
                @Override
                public void onTokenSuccess(String resultJson) {
                    Log.e(AndroidBridge.TAG, "AliUtils.PhoneLogin onTokenSuccess");
                    try {
                        TokenRet ret = TokenRet.fromJson(resultJson);
                        // Both codes are checked independently; only the token code sends the
                        // token onward and closes the auth page.
                        if ("600001".equals(ret.getCode())) {
                            //唤起授权页成功
                            Log.e(AndroidBridge.TAG, "唤起授权页成功");
                        }

                        if ("600000".equals(ret.getCode())) {
                            //获取token成功
                            Log.e(AndroidBridge.TAG, "获取token成功");

                            AndroidBridge.callUnity(OnBackCode.AliPhone, ret.getToken(), true);
                            _mAuthHelper.quitLoginPage();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onTokenFailed(String resultJson) {
                    Log.e(AndroidBridge.TAG, "AliUtils.PhoneLogin onTokenFailed " + resultJson);
                    try {
                        TokenRet ret = TokenRet.fromJson(resultJson);
                        // The cancel code gets no callback; any other failure forwards the raw
                        // result JSON with false.
                        if ("700000".equals(ret.getCode())) {
                            //用户取消
                            Log.e(AndroidBridge.TAG, "用户取消");
                        } else {
                            //获取token失败：resultJson
                            AndroidBridge.callUnity(OnBackCode.AliPhone, resultJson, false);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Closes the page on every failure, including when parsing the result throws.
                    _mAuthHelper.quitLoginPage();
                }
            });

            // Order matters: the key comes first, then UI config and page options, all before the
            // first getLoginToken below.
            _mAuthHelper.setAuthSDKInfo(appkey);
            setUIConfig(activity);
            // Hands back-button handling to the click listener, where codes 700010 and 700011
            // close the page.
            _mAuthHelper.userControlAuthPageCancel();

            _mAuthHelper.keepAuthPageLandscapeFullSreen(true);
            _mAuthHelper.keepAllPageHideNavigationBar();
            _mAuthHelper.expandAuthPageCheckedScope(true);
        }

        // Runs on every call, so repeated calls each request a fresh token using the helper built
        // the first time.
        _mAuthHelper.getLoginToken(activity, timeout);
    }

    private static void setUIConfig(Activity activity)
    {
        // Only code 700001 reports to callUnity, with false. The back codes close the page
        // silently, and the protocol and checkbox codes are only logged.
        _mAuthHelper.setUIClickListener(new AuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context, String jsonString) {

                JSONObject jsonObj = null;

                try {
                    // An empty or null payload leaves jsonObj null. A payload that fails to parse
                    // becomes an empty object, so optString gives "" and optBoolean gives false.
                    if (!TextUtils.isEmpty(jsonString)) {
                        jsonObj = new JSONObject(jsonString);
                    }
                } catch (JSONException e) {
                    jsonObj = new JSONObject();
                }

                switch (code) {
                    /**
                     * 点击协议{"name":"协议名称","url":"协议地址"}
                     * */
                    case "700004":
                        Log.e(AndroidBridge.TAG, "点击协议，name: " + jsonObj.optString("name") + ", url: " + jsonObj.optString("url"));
                        break;
                    /**
                     * checkbox状态变为{"isChecked":true or false}
                     * */
                    case "700003":
                        Log.e(AndroidBridge.TAG, "checkbox状态变为" + jsonObj.optBoolean("isChecked"));
                        break;
                    /**
                     * 点击按钮{"isChecked":true or false}
                     * */
                    case "700002":
                        Log.e(AndroidBridge.TAG, "点击按钮 " + jsonObj.optBoolean("isChecked"));
                        break;
                    /**
                     * 点击授权页默认样式的切换其他登录方式
                     * */
                    case "700001":

                        Log.e(AndroidBridge.TAG, "点击了授权页默认切换其他登录方式");

                        AndroidBridge.callUnity(OnBackCode.AliPhone, "点击了授权页默认切换其他登录方式", false);
                        _mAuthHelper.quitLoginPage();

                        break;

                    /**
                     * 点击授权页默认样式的返回按钮
                     * userControlAuthPageCancel后点击左上角返回按钮或者点击物理返回按键返回时会回调这个点
                     * */
                    case "700010":
                    case "700011":
                        Log.e(AndroidBridge.TAG, "用户调用userControlAuthPageCancel后使用左上角返回按钮返回交由sdk接入方控制");
                        _mAuthHelper.quitLoginPage();
                        break;
                    default:
                        break;
                }

            }
        });

        // Clears any custom views and XML configs already registered on the helper, so the two
        // views added below are the only custom ones.
        _mAuthHelper.removeAuthRegisterXmlConfig();
        _mAuthHelper.removeAuthRegisterViewConfig();
        _mAuthHelper.removePrivacyAuthRegisterViewConfig();
        _mAuthHelper.removePrivacyRegisterXmlConfig();

        // Screen size is read in pixels from the application context and turned into dp: 1080 px
        // at density 3 is 360 + 0.5, cast to 360. That value feeds the logo margin and the alert
        // widths below.
        int screenWidth =AppUtils.px2dp(ZHouseApplication.context,AppUtils.getPhoneWidthPixels(ZHouseApplication.context));
        int screenHeight =AppUtils.px2dp(ZHouseApplication.context,AppUtils.getPhoneHeightPixels(ZHouseApplication.context));
        // Custom back button on root view 0; its click closes the auth page, as the back codes in
        // the listener do.
        _mAuthHelper.addAuthRegistViewConfig("btn_back", new AuthRegisterViewConfig.Builder()
                .setView(initBackBtn())
                .setRootViewId(0)
                .setCustomInterface(new CustomInterface() {
                    @Override
                    public void onClick(Context context) {
                        Log.e(AndroidBridge.TAG, "点击返回按钮");
                        _mAuthHelper.quitLoginPage();
                    }
                })
                .build());

        // The logo view has no click handler; its horizontal position comes from initLogo using
        // the dp screen width.
        _mAuthHelper.addAuthRegistViewConfig("logo", new AuthRegisterViewConfig.Builder()
                .setView(initLogo(screenWidth)).setRootViewId(0)
                .build()
        );

        Log.e(AndroidBridge.TAG,"screen "+screenWidth+","+screenHeight);

        // Shared accent color for the privacy link text, the web page bars and the alert content.
        int themeColor = Color.parseColor("#FF4D01");

        // The privacy alert is as wide as the dp screen width and its button is 90% of that: at
        // 360 dp that gives 324 dp. Alert height 200 and close icon size 20 are fixed.
        _mAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                //状态栏**************************************
                .setStatusBarHidden(false)//状态栏是否隐藏
                .setStatusBarColor(Color.TRANSPARENT)//状态栏颜色
                .setLightColor(true)//设置状态栏文字是否为亮色
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)//设置状态栏单独属性值
                .setNavHidden(true)//导航栏是否隐藏
                .setLogoHidden(true)

                .setSloganText("依据国家有关法律法规，账号需绑定手机号")//设置slogan文字
                .setLogBtnText("一键绑定")//登录按钮文字
                .setLogBtnTextColor(Color.WHITE)//运营商页面登录按钮字体颜色
                .setLogBtnBackgroundDrawable(activity.getDrawable(R.drawable.login_btn_bg))
                .setLogBtnToastHidden(true)//设置隐藏默认toast
                .setSwitchAccHidden(false)//切换账号按钮是否隐藏
                .setSwitchAccText("使用其他手机号")
                //协议需求******************************************************************************************************
                .setPrivacyBefore("我已阅读并同意")//协议文本前部分
                .setAppPrivacyOne("服务条款",  "https://terms.example/userProtocol/userProtocol/userProtocolPro")
                .setAppPrivacyTwo("隐私协议",  "https://terms.example/userProtocol/userProtocol/concealProtocolPro")
                .setAppPrivacyColor(Color.GRAY,themeColor)//设置协议颜色
                .setPrivacyConectTexts(new String[]{"、", "和"})//协议连接词
                .setPrivacyOperatorIndex(2)//协议运营商位置索引
                .protocolNameUseUnderLine(true)//协议文本下划线
                .setPrivacyState(false)//默认复选框勾选状态
                .setCheckedImgDrawable(activity.getResources().getDrawable(R.drawable.checked))
                .setUncheckedImgDrawable(activity.getResources().getDrawable(R.drawable.unchecked))
                .setWebViewStatusBarColor(themeColor)//设置webview页面statusBar颜色
                .setWebNavColor(themeColor)//设置webview页面导航栏颜色
                .setWebNavReturnImgDrawable(activity.getDrawable(R.drawable.btn_back))//设置webview导航栏返回按钮
                .setPrivacyAlertIsNeedShow(true)//设置协议二次弹窗是否支持开关
                .setPrivacyAlertIsNeedAutoLogin(true)//设置协议二次弹窗关闭后是否自动勾选
                .setPrivacyAlertMaskIsNeedShow(true)//设置协议二次弹窗蒙层是否需要显示
                .setPrivacyAlertAlignment(Gravity.BOTTOM)//设置协议二次弹窗居底
                .setPrivacyAlertBackgroundColor(Color.WHITE)//设置协议二次弹窗背景色
                .setPrivacyAlertWidth(screenWidth)
                .setPrivacyAlertHeight(200)
                .setPrivacyAlertBefore(" ")//设置协议二次弹窗阐述内容前部分
                .setPrivacyAlertCornerRadiusArray(new int[]{10, 10, 10, 10})//设置协议二次弹窗四圆角
                .setPrivacyAlertContentColor(themeColor)//设置协议二次弹窗内容部分字体色
                .setPrivacyAlertContentBaseColor(Color.GRAY)//设置协议二次弹窗协议素材部分字体色
                .setPrivacyAlertContentAlignment(Gravity.CENTER)
                .setPrivacyAlertCloseBtnShow(true)//设置协议二次弹窗关闭按钮是否显示
                .setPrivacyAlertCloseImagDrawable(activity.getDrawable(R.drawable.icon_close))//设置协议二次弹窗关闭按钮图片
                .setPrivacyAlertCloseImgWidth(20)//设置协议二次弹窗关闭按钮图片宽度
                .setPrivacyAlertCloseImgHeight(20)//设置协议二次弹窗关闭按钮图片高度
                .privacyAlertProtocolNameUseUnderLine(true)//设置协议二次弹窗内容协议素材下划线
                .setTapPrivacyAlertMaskCloseAlert(false)//设置点击蒙层是否关闭协议二次弹窗
                .setPrivacyAlertBtnTextColor(Color.WHITE)//设置同意并继续按钮文字颜色
                .setPrivacyAlertBtnBackgroundImgDrawable(activity.getDrawable(R.drawable.login_btn_normal))//设置同意并继续按钮背景图片
                .setPrivacyAlertBtnWidth((int)(screenWidth*0.9f))//设置同意并继续按钮宽度
                .create()
                );



    }

    private static ImageView initBackBtn() {
        // Built from the application context rather than the Activity; the view is 25 dp square,
        // with a 20 dp start margin and no top margin.
        ImageView view = new ImageView(ZHouseApplication.context);
        view.setImageResource(R.drawable.btn_back);

        RelativeLayout.LayoutParams mainBgLp = new RelativeLayout.LayoutParams(AppUtils.dp2px(ZHouseApplication.context, 25), AppUtils.dp2px(ZHouseApplication.context, 25));
        mainBgLp.topMargin = AppUtils.dp2px(ZHouseApplication.context, 0);
        mainBgLp.setMarginStart(AppUtils.dp2px(ZHouseApplication.context, 20));
        view.setLayoutParams(mainBgLp);

        return view;
    }

    private static ImageView initLogo(int screenWidth) {
        ImageView view = new ImageView(ZHouseApplication.context);
        view.setImageResource(R.drawable.logo);

        // 216 by 234 dp view.
        RelativeLayout.LayoutParams mainBgLp = new RelativeLayout.LayoutParams(AppUtils.dp2px(ZHouseApplication.context, 216), AppUtils.dp2px(ZHouseApplication.context, 234));

    // screenWidth - 216 is passed through dp2px: a 360 dp width gives 144, and at density 3 that
    // is 432 + 0.5, cast to 432 px.
    mainBgLp.setMarginStart(AppUtils.dp2px(ZHouseApplication.context, screenWidth - 216));

        view.setLayoutParams(mainBgLp);

        return view;
    }

}
