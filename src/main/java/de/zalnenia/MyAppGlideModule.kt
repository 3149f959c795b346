/*
 * Registers the app-wide Glide module without overriding any of Glide's default configuration.
 */
package de.zalnenia

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class MyAppGlideModule : AppGlideModule()
