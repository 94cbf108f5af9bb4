/*
 * Glide decoder that parses an SVG input stream into an SVG wrapped in a SimpleResource, for the
 * transcoder that turns it into a drawable; it claims every stream.
 */
package com.garlenex.util

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.caverock.androidsvg.SVG
import com.caverock.androidsvg.SVGParseException
import java.io.IOException
import java.io.InputStream

class SvgDecoder : ResourceDecoder<InputStream, SVG> {
    @Throws(IOException::class)

    override fun decode(
        source: InputStream,
        width: Int,
        height: Int,
        options: Options
    ): Resource<SVG>? {
        try {
            val svgParsed = SVG.getFromInputStream(source)
            return SimpleResource(svgParsed)
        } catch (ex: SVGParseException) {
            // Parse failures are rethrown as IOException, the checked exception decode declares,
            // so Glide treats them as a failed load.
            throw IOException(ex)
        }
    }

    override fun handles(source: InputStream, options: Options): Boolean {
        return true
    }
}
