package com.garlenex.ui.custom

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * The full-screen photo of PhotoActivity: an image view with a zoom level (1 is the image's own
 * size).
 */
class TouchImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    fun setZoom(scale: Float) {
        scaleX = scale
        scaleY = scale
    }
}
