/*
 * Glide transcoder that renders a decoded SVG to a Picture and wraps it in a PictureDrawable
 * inside a SimpleResource; the options are not used.
 */
package com.garlenex.util

import android.graphics.drawable.PictureDrawable
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import com.caverock.androidsvg.SVG

class SvgDrawableTranscoder : ResourceTranscoder<SVG, PictureDrawable> {
    override fun transcode(
        toTranscode: Resource<SVG>,
        options: Options
    ): Resource<PictureDrawable> {
        val pd: PictureDrawable = PictureDrawable(toTranscode.get().renderToPicture())
        return SimpleResource(pd)
    }
}
