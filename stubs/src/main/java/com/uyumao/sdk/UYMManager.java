package com.uyumao.sdk;

import android.content.Context;

/**
 * Stand-in for UMeng's UYM module switches (not served). It keeps each switch as the app sets it;
 * the module itself, which reports to UMeng's servers, is not rebuilt.
 */
public class UYMManager {
    private static final boolean[] enabled = new boolean[6];

    public static void enableYm1(Context context, boolean enable) {
        enabled[1] = enable;
    }

    public static void enableYm2(Context context, boolean enable) {
        enabled[2] = enable;
    }

    public static void enableYm3(Context context, boolean enable) {
        enabled[3] = enable;
    }

    public static void enableYm4(Context context, boolean enable) {
        enabled[4] = enable;
    }

    public static void enableYm5(Context context, boolean enable) {
        enabled[5] = enable;
    }
}
