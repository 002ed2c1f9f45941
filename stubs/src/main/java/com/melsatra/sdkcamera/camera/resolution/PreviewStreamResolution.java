package com.melsatra.sdkcamera.camera.resolution;

/**
 * Stand-in for the Insta360 camera and media SDK (a device and its renderer, not served).
 */
public class PreviewStreamResolution {
    public final int width;
    public final int height;
    public final int fps;

    public PreviewStreamResolution(int width, int height, int fps) {
        this.width = width;
        this.height = height;
        this.fps = fps;
    }
}
