package com.melsatra.sdkmedia.player.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;

import com.melsatra.sdkmedia.player.listener.PlayerViewListener;
import com.melsatra.sdkmedia.work.WorkWrapper;

/**
 * Stand-in for the Insta360 camera and media SDK (a device and its renderer, not served).
 * The panorama is shown flat: play() shows the work's image and reports it loaded, or reports a
 * failure when it cannot be read.
 */
public class InstaImagePlayerView extends ImageView {
    private PlayerViewListener listener;
    private WorkWrapper work;

    public InstaImagePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLifecycle(Lifecycle lifecycle) {
    }

    public void setPlayerViewListener(PlayerViewListener listener) {
        this.listener = listener;
    }

    public void prepare(WorkWrapper work, ImageParamsBuilder params) {
        this.work = work;
    }

    public void play() {
        Bitmap image = BitmapFactory.decodeFile(work.getUrls(false)[0]);
        setImageBitmap(image);
        if (listener != null) {
            post(() -> {
                if (image != null) {
                    listener.onLoadingFinish();
                } else {
                    listener.onFail(-1, "cannot read " + work.getUrls(false)[0]);
                }
            });
        }
    }

    public void destroy() {
        setImageDrawable(null);
        work = null;
    }
}
