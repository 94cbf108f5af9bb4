/*
 * Image helpers built mostly on Glide: loading URLs or placeholder resources into ImageViews,
 * fetching a bitmap inside runWithContext, rendering a TextView layout into a bitmap, writing a
 * bitmap to a temporary JPEG, rewriting the size parameters of an image URL, decoding a
 * downsampled photo from a URI, and building a scrim drawable that fades along a cubic curve. The
 * two ImageView extensions at the end share one guard: they find the hosting Activity through
 * findActivity and, when it is destroyed, log through logImageNotLoaded instead of starting Glide.
 * BitmapUtil.loadImage and showPlaceholder go through those extensions, so a blank URL and a
 * failed load end on the same placeholder resource.
 */
package com.garlenex.util

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.media.ThumbnailUtils
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.garlenex.R
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object BitmapUtil {

    /**
     * Glide's get() blocks until the bitmap is ready or throws, and the work runs inside
     * runWithContext. A null context returns null before Glide is touched.
     */
    suspend fun getImageAsBitmapSynchronously(context: Context?, url: String?, width: Int = 0, height: Int = 0): Bitmap? = runWithContext {
        context ?: return@runWithContext null
        Glide.with(context)
                .asBitmap()
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .run { if (width != 0 && height != 0) submit(width, height) else submit() }
                .get()
    }

    /**
     * With Gravity.TOP the vertical branch below gives y0 = 1 and y1 = 0. The gradient therefore
     * starts with its transparent first stop at the bottom edge and ends with the fully weighted
     * stop at the top.
     */
    fun getScrimDrawable(): Drawable = makeCubicGradientScrimDrawable(
            0x44000000,
            8,
            Gravity.TOP
    )

    /**
     * A darker shade of [color] (its HSV value scaled by 0.8, alpha kept), as the status bar
     * under an accent-coloured screen of the older showtimes list.
     */
    fun darken(color: Int): Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        hsv[2] *= 0.8f
        return Color.HSVToColor(Color.alpha(color), hsv)
    }

    // The gradient is opaque at the gravity's edge and fades out along a cubic curve.
    private fun makeCubicGradientScrimDrawable(baseColor: Int, numStops: Int, gravity: Int): Drawable {
        // At least two stops are kept, so stopCount - 1 in the opacity division below is never
        // zero.
        val stopCount = Math.max(numStops, 2)
        val paintDrawable = PaintDrawable()
        paintDrawable.shape = RectShape()
        val stopColors = IntArray(stopCount)
        val red = Color.red(baseColor)
        val green = Color.green(baseColor)
        val blue = Color.blue(baseColor)
        val alpha = Color.alpha(baseColor)
        for (i in 0 until stopCount) {
            // Opacity is (i / (n - 1))^3, clamped to [0, 1]. With 8 stops, i = 0 gives 0, i = 4
            // gives (4/7)^3 ≈ 0.187 and i = 7 gives 1, so most of the fade sits close to the
            // opaque end.
            val opacity = Math.max(0.0, Math.min(1.0, Math.pow((i * 1f / (stopCount - 1)).toDouble(), 3.0)))
            // Each stop keeps the base RGB and scales only the base alpha. For example, a base
            // alpha of 200 at opacity 0.187 becomes 37.
            stopColors[i] = Color.argb((alpha * opacity.toFloat()).toInt(), red, green, blue)
        }
        val x0: Float
        val x1: Float
        when (gravity and Gravity.HORIZONTAL_GRAVITY_MASK) {
            Gravity.START -> {
                x0 = 1f
                x1 = 0f
            }
            Gravity.END -> {
                x0 = 0f
                x1 = 1f
            }
            else -> {
                x0 = 0f
                x1 = 0f
            }
        }
        val y0: Float
        val y1: Float
        // The fractions are multiplied by the real bounds in resize. When the gravity has no
        // vertical part, y0 and y1 are both 0.
        when (gravity and Gravity.VERTICAL_GRAVITY_MASK) {
            Gravity.TOP -> {
                y0 = 1f
                y1 = 0f
            }
            Gravity.BOTTOM -> {
                y0 = 0f
                y1 = 1f
            }
            else -> {
                y0 = 0f
                y1 = 0f
            }
        }
        // resize runs whenever the drawable's bounds change, so the gradient always spans the
        // current width and height. The null positions array spreads the stops evenly.
        paintDrawable.shaderFactory = object : ShapeDrawable.ShaderFactory() {
            override fun resize(width: Int, height: Int): Shader =
                    LinearGradient(width * x0, height * y0, width * x1, height * y1, stopColors, null, Shader.TileMode.CLAMP)
        }
        return paintDrawable
    }

    /**
     * A null or blank URL skips Glide and shows the placeholder directly. Otherwise the same
     * placeholder resource serves as the loading, error and fallback image.
     */
    fun loadImage(view: ImageView?, url: String? = null) {
        if (url.isNullOrBlank()) {
            showPlaceholder(view)
        } else {
            view.loadImage(
                    url,
                    placeholder = R.drawable.ic_placeholder,
                    error = R.drawable.ic_placeholder,
                    fallback = R.drawable.ic_placeholder
            )
        }
    }

    fun showPlaceholder(view: ImageView?) {
        view?.loadImageResource(R.drawable.ic_placeholder)
    }

    /**
     * The layout is inflated without a parent, and null is returned when its root is not a
     * TextView. A colorId of -1 means the background is not tinted.
     */
    fun createTextBitmap(context: Context?, @LayoutRes layoutId: Int, text: String, @ColorRes colorId: Int = -1): Bitmap? {
        context ?: return null
        return (LayoutInflater.from(context).inflate(layoutId, null) as? TextView)?.apply {
            if (colorId != -1) {
                background = background.tint(context.getColor(colorId))
            }
            setText(text)
            // A detached view is never measured. An UNSPECIFIED spec lets it take its natural wrap
            // size, and layout then gives it those bounds. Without these two calls measuredWidth
            // would stay 0, and Bitmap.createBitmap throws for a zero size.
            val specSize = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            measure(specSize, specSize)
            layout(0, 0, measuredWidth, measuredHeight)
        }?.let {
            Bitmap.createBitmap(it.measuredWidth, it.measuredHeight, Bitmap.Config.ARGB_8888).apply {
                // The laid-out TextView draws itself onto a Canvas that wraps the new bitmap.
                Canvas(this).let(it::draw)
            }
        }
    }

    /**
     * The bitmap is written as a JPEG at quality 50 to a new file in the cache directory, and the
     * file is marked for deletion when the process exits. A null bitmap returns null.
     */
    fun saveBitmapToTempFile(c: Context, bmp: Bitmap?): File? = bmp?.run {
        try {
            File.createTempFile("upload-img-", ".jpg", c.cacheDir).also {
                it.deleteOnExit()
                // use closes the stream even when compress or flush throws.
                BufferedOutputStream(FileOutputStream(it)).use {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 50, it)
                    it.flush()
                }
            }
        } catch (e: IOException) {
            (c as? Activity ?: return null).showErrorAlert(e, c.getString(R.string.error_upload_failed))
            return null
        }
    }

    /**
     * The URL is rebuilt with all query parameters except h, w, p and q, and then w and h are
     * appended when they are positive. For example, "img.jpg?w=100&fmt=png" with 300 and 0 becomes
     * "img.jpg?fmt=png&w=300". A name that repeats is kept once, with its first value.
     */
    fun resizeImageUrl(url: String?, width: Int, height: Int) =
        url?.let { uri ->
            Uri.parse(uri)
                .run {
                    buildUpon()
                            .clearQuery()
                            .also { u -> queryParameterNames.forEach { if (it != "h" && it != "w" && it != "p" && it != "q") u.appendQueryParameter(it, getQueryParameter(it)) } }
                            .run { if (width > 0) appendQueryParameter("w", width.toString()) else this }
                            .run { if (height > 0) appendQueryParameter("h", height.toString()) else this }
                            .toString()
                }
        }

    // Older photo upload (PhotoUploadFragment)
    /**
     * Decodes the image at [uri] (file or content) at the smallest sample size that still covers
     * [width] x [height], then scales and crops it around its centre to exactly that size (a size
     * of 0 keeps the image as decoded). Blocks on the calling thread; null when the context is
     * null or the image can't be read.
     */
    fun loadCenteredScaledPhoto(context: Context?, uri: String?, width: Int, height: Int): Bitmap? {
        val resolver = context?.contentResolver ?: return null
        val source = Uri.parse(uri ?: return null)
        try {
            // A non-positive size decodes the full image without sampling or cropping.
            if (width <= 0 || height <= 0) return resolver.openInputStream(source)?.use { BitmapFactory.decodeStream(it) }
            // This pass reads only the dimensions and allocates no pixels. The stream is opened
            // again for each decode because a decode consumes it.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            resolver.openInputStream(source)?.use { BitmapFactory.decodeStream(it, null, bounds) }
            var sampleSize = 1
            // The sample size doubles while halving once more still covers the target on both
            // axes. For 4000x3000 to 500x500: s = 1 → 2, s = 2 → 4, then 4000/8 = 500 passes but
            // 3000/8 = 375 < 500, so s = 4 and about 1000x750 is decoded. If the bounds read
            // fails, outWidth is -1 and s stays 1.
            while (bounds.outWidth / (sampleSize * 2) >= width && bounds.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2
            }
            val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
            val bitmap = resolver.openInputStream(source)?.use { BitmapFactory.decodeStream(it, null, options) } ?: return null
            // extractThumbnail scales and centre-crops to exactly width x height.
            // OPTIONS_RECYCLE_INPUT recycles the intermediate decoded bitmap.
            return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT)
        } catch (e: IOException) {
            return null
        }
    }

    /**
     * The reason comes from the first matching branch. When none matches, the when yields null, so
     * the logged text ends in "null".
     */
    fun logImageNotLoaded(context: Context?) {
        logDebug("Did not load image because " + when {
            context == null -> "context was null"
            context !is Activity -> "context is not an Activity. It's actually a " + context.javaClass.simpleName
            context.isDestroyed -> "Activity is destroyed"
            else -> null
        })
    }

}

/**
 * Loads the image at imageSource into this view. The placeholder, error and fallback drawables
 * apply only when given. Nothing loads into a view whose activity is already destroyed.
 */
fun ImageView?.loadImage(
    imageSource: String?,
    centerCrop: Boolean = true,
    crossFade: Boolean = true,
    @DrawableRes placeholder: Int = 0,
    @DrawableRes error: Int = 0,
    @DrawableRes fallback: Int = 0,
    onImageLoadedListener: OnImageLoadedListener? = null
) {
    this ?: return
    // findActivity unwraps ContextWrapper layers. A context with no Activity behind it gets null
    // here and does not stop the load.
    if (context.findActivity()?.isDestroyed == true) {
        BitmapUtil.logImageNotLoaded(context)
        return
    }
    // A resource id of 0 means not set, so Glide keeps its own behaviour for that case.
    Glide.with(this)
        .load(imageSource)
        .run { if (centerCrop) centerCrop() else this }
        .run { if (crossFade) transition(DrawableTransitionOptions.withCrossFade()) else this }
        .run { if (placeholder != 0) placeholder(placeholder) else this }
        .run { if (error != 0) error(error) else this }
        .run { if (fallback != 0) fallback(fallback) else this }
        .listener(onImageLoadedListener)
        .into(this)
}

/**
 * Goes through Glide, so a load still pending for this view cannot replace the drawable later.
 */
fun ImageView?.loadImageResource(@DrawableRes resId: Int) {
    this ?: return
    if (context.findActivity()?.isDestroyed == true) {
        BitmapUtil.logImageNotLoaded(context)
        return
    }
    Glide.with(this).load(resId).into(this)
}
