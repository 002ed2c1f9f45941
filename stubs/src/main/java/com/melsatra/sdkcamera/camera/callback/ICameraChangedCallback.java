package com.melsatra.sdkcamera.camera.callback;

/**
 * Stand-in for the Insta360 camera and media SDK (a device and its renderer, not served).
 */
public interface ICameraChangedCallback {
    void onCameraStatusChanged(boolean enabled);

    void onCameraConnectError(int errorCode);
}
