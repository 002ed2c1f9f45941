package com.telnoren.library;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * MyGlideModule
 * Glide 全局配置
 */
@GlideModule
public class MyGlideModule extends AppGlideModule {
}
