package com.melsatra.sdkcamera.camera.callback;

/**
 * Stand-in for the Insta360 camera and media SDK (a device and its renderer, not served).
 */
public interface IPreviewStatusListener {
    void onOpened();

    void onIdle();
}
