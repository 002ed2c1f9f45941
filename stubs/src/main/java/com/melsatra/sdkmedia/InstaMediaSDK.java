package com.melsatra.sdkmedia;

import android.app.Application;

/**
 * Stand-in for the Insta360 camera and media SDK (a device and its renderer, not served).
 * The stand-in players need no set-up.
 */
public class InstaMediaSDK {
    public static void init(Application application) {
    }
}
