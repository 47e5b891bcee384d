package com.garrobex.utils;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * {@link AppGlideModule} implementation for this library to enable Glide integration api.
 */
@GlideModule
public final class MyGlideAppModule extends AppGlideModule { }
