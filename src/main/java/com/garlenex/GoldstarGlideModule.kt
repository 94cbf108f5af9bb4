/*
 * Lets Glide load SVG images: raw streams are decoded into SVG objects, which are then turned into
 * PictureDrawables for display. Manifest parsing is off, so components are not read from the
 * manifest.
 */
package com.garlenex

import android.content.Context
import android.graphics.drawable.PictureDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule
import com.caverock.androidsvg.SVG
import com.garlenex.util.SvgDecoder
import com.garlenex.util.SvgDrawableTranscoder
import java.io.InputStream

@GlideModule
class GoldstarGlideModule : AppGlideModule() {

    override fun isManifestParsingEnabled(): Boolean = false

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        super.registerComponents(context, glide, registry)
        // The transcoder maps SVG to PictureDrawable, and append adds the InputStream-to-SVG
        // decoder after any decoders already registered for streams.
        registry.register(SVG::class.java, PictureDrawable::class.java, SvgDrawableTranscoder())
                .append(InputStream::class.java, SVG::class.java, SvgDecoder())
    }

}
