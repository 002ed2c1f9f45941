package com.melsatra.sdkmedia.export;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.melsatra.sdkmedia.work.WorkWrapper;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the Insta360 camera and media SDK (a device and its renderer, not served).
 * An export scales the work's image to the requested size and writes it as a JPEG on a worker
 * thread; the callback runs on the main thread.
 */
public class ExportUtils {
    public static final int ERROR_READ = -1;
    public static final int ERROR_WRITE = -2;

    private static final AtomicInteger lastId = new AtomicInteger();

    public enum ExportMode {
        PANORAMA, SPHERE
    }

    public static int exportImage(WorkWrapper work, ExportImageParamsBuilder params, IExportCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        String source = work.getUrls(true)[0];
        new Thread(() -> {
            Bitmap image = BitmapFactory.decodeFile(source);
            if (image == null) {
                main.post(() -> callback.onFail(ERROR_READ, "cannot read " + source));
                return;
            }
            Bitmap scaled = Bitmap.createScaledBitmap(image, params.width, params.height, true);
            try (OutputStream out = new FileOutputStream(params.targetPath)) {
                scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (Exception e) {
                main.post(() -> callback.onFail(ERROR_WRITE, e.toString()));
                return;
            }
            main.post(callback::onSuccess);
        }).start();
        return lastId.incrementAndGet();
    }
}
