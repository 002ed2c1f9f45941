package com.melsatra.sdkmedia.player.listener;

/**
 * Stand-in for the Insta360 camera and media SDK (a device and its renderer, not served).
 */
public interface PlayerViewListener {
    default void onLoadingStatusChanged(boolean isLoading) {
    }

    default void onLoadingFinish() {
    }

    default void onFail(int errorCode, String errorMsg) {
    }

    default void onReleaseCameraPipeline() {
    }
}
