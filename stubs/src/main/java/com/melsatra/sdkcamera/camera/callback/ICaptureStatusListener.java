package com.melsatra.sdkcamera.camera.callback;

/**
 * Stand-in for the Insta360 camera and media SDK (a device and its renderer, not served).
 */
public interface ICaptureStatusListener {
    void onCaptureStarting();

    void onCaptureWorking();

    void onCaptureStopping();

    void onCaptureCountChanged(int captureCount);

    void onCaptureTimeChanged(long captureTime);

    void onCaptureFinish(String[] filePaths);
}
