package com.umeng.message.api;

/**
 * Stand-in for UMeng push (not served in this API): the answer to an alias change.
 */
public interface UPushAliasCallback {
    void onMessage(boolean isSuccess, String message);
}
