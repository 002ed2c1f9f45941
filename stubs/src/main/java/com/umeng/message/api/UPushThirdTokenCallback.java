package com.umeng.message.api;

/**
 * Stand-in for UMeng push (not served in this API): tells a phone maker's push channel token.
 */
public interface UPushThirdTokenCallback {
    void onToken(String type, String token);
}
