package com.telnoren.library;

import com.bumptech.glide.request.RequestOptions;

/**
 * Glide's generated options type for this app's module. GlideRequests stores its default options
 * as a GlideOptions.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
