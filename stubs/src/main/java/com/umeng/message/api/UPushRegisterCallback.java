package com.umeng.message.api;

/**
 * Stand-in for UMeng push (not served in this API): the answer to PushAgent.register.
 */
public interface UPushRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errCode, String errDesc);
}
