/*
 * Image view that turns the images it receives into a RoundedBitmapDrawable, so pictures show with
 * the corner radius from its attributes or as a circle when that radius is zero. The bitmap,
 * drawable, resource and URI setters each turn a non-null input into a bitmap or a stream and pass
 * it to one of two helpers that build the rounded drawable. Drawables that are already rounded go
 * straight to the superclass, which ends the helpers' calls back into setImageDrawable.
 */
package com.garlenex.ui.custom

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.garlenex.R
import androidx.core.graphics.drawable.toBitmap
import java.io.InputStream

class RoundedImageView(context: Context, attrs: AttributeSet?) :
    AppCompatImageView(context, attrs) {
    private var cornerRadius = 0f

    init {
        if (attrs != null) {
            // Reads the first attribute of the RoundedImageView styleable as a pixel size, with 0
            // as the default; the typed array is recycled right after.
            val ta = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView)
            cornerRadius =
                ta.getDimensionPixelSize(0, 0).toFloat()
            ta.recycle()
            // The superclass may have set the image before the radius was read.
            if (cornerRadius > 0) {
                (drawable as? RoundedBitmapDrawable)?.cornerRadius = cornerRadius
            }
        }
    }

    /**
     * A radius of zero or less gives a circular drawable instead of rounded corners, and null
     * clears the image.
     */
    private fun setRoundedDrawableFromBitmap(bitmap: Bitmap?) {
        if (bitmap == null) {
            setImageDrawable(null)
        } else {
            val roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(resources, bitmap)

            if (cornerRadius > 0) {
                roundedBitmapDrawable.cornerRadius = cornerRadius
            } else {
                roundedBitmapDrawable.isCircular = true
            }

            setImageDrawable(roundedBitmapDrawable)
        }
    }

    /**
     * Decodes the stream directly into a rounded drawable, using the same radius-or-circle rule as
     * the bitmap helper.
     */
    private fun setRoundedDrawableFromInputStream(imageStream: InputStream?) {

        if (imageStream == null) {
            setImageDrawable(null)
        } else {
            val roundedBitmapDrawable =
                RoundedBitmapDrawableFactory.create(resources, imageStream)

            if (cornerRadius > 0) {
                roundedBitmapDrawable.cornerRadius = cornerRadius
            } else {
                roundedBitmapDrawable.isCircular = true
            }

            setImageDrawable(roundedBitmapDrawable)
        }
    }

    override fun setImageBitmap(bm: Bitmap?) {
        if (bm != null) {
            setRoundedDrawableFromBitmap(bm)
        } else {
            super.setImageBitmap(bm)
        }
    }

    override fun setImageDrawable(drawable: Drawable?) {
        if (drawable != null && drawable !is RoundedBitmapDrawable) {
            // Rasterizes the drawable so it can be wrapped as a rounded bitmap; the result comes
            // back here as a RoundedBitmapDrawable and goes to the superclass.
            setRoundedDrawableFromBitmap(drawable.toBitmap())
        } else {
            super.setImageDrawable(drawable)
        }
    }

    override fun setImageResource(resId: Int) {
        // Resource ids above zero are loaded through AppCompatResources and rounded; other ids go
        // to the superclass unchanged.
        if (resId > 0) {
            setRoundedDrawableFromBitmap(
                AppCompatResources.getDrawable(context, resId)?.toBitmap()
            )
        } else {
            super.setImageResource(resId)
        }
    }

    override fun setImageURI(uri: Uri?) {
        if (uri != null) {
            val inputStream = context.contentResolver.openInputStream(uri)
            // use closes the stream after decoding; if the resolver returns no stream, the helper
            // clears the image.
            inputStream.use { setRoundedDrawableFromInputStream(it) }
        } else {
            super.setImageURI(uri)
        }
    }
}
