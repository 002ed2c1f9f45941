package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Aliyun's phone-number auth SDK (a sign-in service, not served). It answers as the
 * service does on a device where one-click login can't run: every token request fails with code
 * 600008 (no usable mobile network), on the main thread. It keeps the listeners and the views the
 * app registered, and whether the login page is open.
 */
public class PhoneNumberAuthHelper {
    public static final String CODE_NO_MOBILE_NETWORK = "600008";

    private static PhoneNumberAuthHelper instance;

    private final TokenResultListener tokenResultListener;
    private AuthUIControlClickListener uiClickListener;
    private final Map<String, AuthRegisterViewConfig> registeredViews = new HashMap<>();
    private AuthUIConfig authUIConfig;
    private String authSDKInfo;
    private boolean loginPageOpen;

    private PhoneNumberAuthHelper(TokenResultListener listener) {
        tokenResultListener = listener;
    }

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper(listener);
        }
        return instance;
    }

    public void setAuthSDKInfo(String secret) {
        authSDKInfo = secret;
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
        uiClickListener = listener;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        authUIConfig = config;
    }

    public void addAuthRegistViewConfig(String name, AuthRegisterViewConfig config) {
        registeredViews.put(name, config);
    }

    public void removeAuthRegisterViewConfig() {
        registeredViews.clear();
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void removePrivacyAuthRegisterViewConfig() {
    }

    public void removePrivacyRegisterXmlConfig() {
    }

    public void userControlAuthPageCancel() {
    }

    public void keepAuthPageLandscapeFullSreen(boolean keep) {
    }

    public void keepAllPageHideNavigationBar() {
    }

    public void expandAuthPageCheckedScope(boolean expand) {
    }

    /** Opens the login page and asks for a token; the answer comes on the main thread. */
    public void getLoginToken(Context context, int timeout) {
        loginPageOpen = true;
        new Handler(Looper.getMainLooper()).post(() -> tokenResultListener.onTokenFailed(
                "{\"code\":\"" + CODE_NO_MOBILE_NETWORK + "\",\"msg\":\"no usable mobile network for one-click login\"}"));
    }

    public void quitLoginPage() {
        loginPageOpen = false;
    }
}
