package com.mobile.auth.gatewayauth;

/**
 * Stand-in for Aliyun's phone-number auth SDK (a sign-in service, not served): the answer to a
 * token request, as TokenRet JSON.
 */
public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
