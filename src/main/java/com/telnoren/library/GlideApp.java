package com.telnoren.library;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * Glide's generated entry point for this app's module (MyGlideModule): with() hands out the
 * checked-in GlideRequests, because GeneratedAppGlideModuleImpl makes Glide build its request
 * managers as GlideRequests.
 */
public final class GlideApp {
    private GlideApp() {
    }

    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) Glide.with(context);
    }
}
