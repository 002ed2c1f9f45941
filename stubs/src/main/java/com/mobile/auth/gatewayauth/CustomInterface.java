package com.mobile.auth.gatewayauth;

import android.content.Context;

/**
 * Stand-in for Aliyun's phone-number auth SDK (a sign-in service, not served): a click on a view
 * the app added to the login page.
 */
public interface CustomInterface {
    void onClick(Context context);
}
