package com.melsatra.sdkmedia.player.capture;

/**
 * Stand-in for the Insta360 camera and media SDK (a device and its renderer, not served).
 * The stand-in preview keeps only the stream size.
 */
public class CaptureParamsBuilder {
    /**
     * fps is kept as well, but the stub preview view reads none of these three fields, since it
     * renders nothing.
     */
    int width;
    int height;
    int fps;

    public CaptureParamsBuilder setCameraType(String cameraType) {
        return this;
    }

    public CaptureParamsBuilder setMediaOffset(String mediaOffset) {
        return this;
    }

    public CaptureParamsBuilder setMediaOffsetV2(String mediaOffset) {
        return this;
    }

    public CaptureParamsBuilder setMediaOffsetV3(String mediaOffset) {
        return this;
    }

    public CaptureParamsBuilder setCameraSelfie(boolean cameraSelfie) {
        return this;
    }

    public CaptureParamsBuilder setGyroTimeStamp(long gyroTimeStamp) {
        return this;
    }

    public CaptureParamsBuilder setBatteryType(int batteryType) {
        return this;
    }

    public CaptureParamsBuilder setLive(boolean live) {
        return this;
    }

    public CaptureParamsBuilder setRenderModelType(int renderModelType) {
        return this;
    }

    public CaptureParamsBuilder setResolutionParams(int width, int height, int fps) {
        this.width = width;
        this.height = height;
        this.fps = fps;
        return this;
    }
}
