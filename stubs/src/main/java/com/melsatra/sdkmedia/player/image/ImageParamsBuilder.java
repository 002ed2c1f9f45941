package com.melsatra.sdkmedia.player.image;

/**
 * Stand-in for the Insta360 camera and media SDK (a device and its renderer, not served).
 */
public class ImageParamsBuilder {
    public ImageParamsBuilder setWithSwitchingAnimation(boolean withSwitchingAnimation) {
        return this;
    }

    public ImageParamsBuilder setImageFusion(boolean imageFusion) {
        return this;
    }
}
