package com.melsatra.sdkmedia.work;

import android.graphics.BitmapFactory;

import java.io.File;
import java.util.Locale;

/**
 * Stand-in for the Insta360 camera and media SDK (a device and its renderer, not served).
 * A work is one photo on the stand-in camera: an image file.
 */
public class WorkWrapper {
    private final String[] urls;

    public WorkWrapper(String[] urls) {
        this.urls = urls;
    }

    public static boolean isImageName(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") || lower.endsWith(".insp");
    }

    /** The stand-in camera keeps one file a photo, so the original and the preview are the same. */
    public String[] getUrls(boolean original) {
        return urls;
    }

    public long getCreationTime() {
        return new File(urls[0]).lastModified();
    }

    public boolean isPhoto() {
        return isImageName(urls[0]);
    }

    /** A 2:1 image is an equirectangular panorama. */
    public boolean isPanoramaFile() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(urls[0], options);
        return options.outHeight > 0 && options.outWidth == 2 * options.outHeight;
    }
}
