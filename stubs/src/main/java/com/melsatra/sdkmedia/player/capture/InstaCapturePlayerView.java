package com.melsatra.sdkmedia.player.capture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.lifecycle.Lifecycle;

import com.melsatra.sdkmedia.player.listener.PlayerViewListener;

/**
 * Stand-in for the Insta360 camera and media SDK (a device and its renderer, not served).
 * The live preview is not rendered: play() reports the preview loaded, and destroy() releases the
 * capture pipeline that prepare() built.
 */
public class InstaCapturePlayerView extends View {
    private PlayerViewListener listener;
    private CaptureParamsBuilder pipeline;

    public InstaCapturePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLifecycle(Lifecycle lifecycle) {
    }

    public void setPlayerViewListener(PlayerViewListener listener) {
        this.listener = listener;
    }

    public void prepare(CaptureParamsBuilder params) {
        pipeline = params;
    }

    public void play() {
        if (pipeline != null && listener != null) {
            post(listener::onLoadingFinish);
        }
    }

    public Object getPipeline() {
        return pipeline;
    }

    public void destroy() {
        if (pipeline != null && listener != null) {
            listener.onReleaseCameraPipeline();
        }
        pipeline = null;
    }
}
