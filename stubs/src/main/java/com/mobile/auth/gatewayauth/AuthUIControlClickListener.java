package com.mobile.auth.gatewayauth;

import android.content.Context;

/**
 * Stand-in for Aliyun's phone-number auth SDK (a sign-in service, not served): a click on one of
 * the login page's own controls, by its code (700001 to 700011).
 */
public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String jsonString);
}
