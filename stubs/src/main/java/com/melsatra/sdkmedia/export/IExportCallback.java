package com.melsatra.sdkmedia.export;

/**
 * Stand-in for the Insta360 camera and media SDK (a device and its renderer, not served).
 */
public interface IExportCallback {
    void onSuccess();

    void onFail(int errorCode, String errorMsg);

    void onCancel();
}
