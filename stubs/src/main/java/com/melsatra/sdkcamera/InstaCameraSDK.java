package com.melsatra.sdkcamera;

import android.app.Application;

/**
 * Stand-in for the Insta360 camera and media SDK (a device and its renderer, not served).
 * The stand-in camera needs no set-up.
 */
public class InstaCameraSDK {
    public static void init(Application application) {
    }
}
