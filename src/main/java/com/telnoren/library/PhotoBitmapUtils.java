package com.telnoren.library;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Bitmap helpers for the photos exported from the Insta360 camera.
 */
public class PhotoBitmapUtils {

    // Longest side of a thumbnail, in pixels.
    private static final int THUMB_SIZE = 256;

    /**
     * Writes a small JPEG thumbnail of the image at src to dst. Returns false when src cannot be
     * decoded or dst cannot be written.
     */
    public static boolean saveThumbNail4New(String src, String dst) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, options);
        int longest = Math.max(options.outWidth, options.outHeight);
        if (longest <= 0) {
            Log.e(AndroidBridge.TAG, "saveThumbNail4New decode failed " + src);
            return false;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = Math.max(1, longest / THUMB_SIZE);
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        if (bitmap == null) {
            return false;
        }
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        try (OutputStream out = new FileOutputStream(dst)) {
            return thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (Exception e) {
            Log.e(AndroidBridge.TAG, "saveThumbNail4New write failed " + e.getMessage());
            return false;
        }
    }
}
