/*
 * A looping loading animation on a white, elevated circle, tinted with one color throughout. It
 * forwards the view's animation start and end events to an optional listener.
 */
package com.garlenex.ui.custom.pulltorefresh

import android.content.Context
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.util.AttributeSet
import android.view.animation.Animation
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.SimpleColorFilter
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieValueCallback
import com.garlenex.R

class CustomLottieAnimationView(
    context: Context,
    attributeSet: AttributeSet? = null
) : LottieAnimationView(context, attributeSet) {

    var shadowRadius = 0
    var animationListener: Animation.AnimationListener? = null

    init {
        setAnimation(R.raw.small_loading)
        val colorFilter =
            SimpleColorFilter(context.getColor(R.color.tiffanyBlue))
        // The "**" key path matches every layer, so the color filter tints the whole animation.
        addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER, LottieValueCallback(colorFilter))
        // -1 is Lottie's infinite repeat count, so the animation loops until it is stopped.
        repeatCount = -1
        scaleType = ImageView.ScaleType.CENTER_INSIDE
        val density = context.resources.displayMetrics.density
        // At density 2.0 this is 7 pixels. toInt truncates any fraction.
        shadowRadius = (3.5f * density).toInt()
        setBackground(
            ShapeDrawable(OvalShape()).apply {
                val elevation = 4 * density
                this@CustomLottieAnimationView.elevation = elevation
                paint.color = context.getColor(R.color.white)
            }
        )
    }

    /**
     * These are View hooks for a view Animation, not for Lottie playback. The listener receives
     * the view's current Animation, which may be null.
     */
    override fun onAnimationEnd() {
        super.onAnimationEnd()
        animationListener?.onAnimationEnd(animation)
    }

    override fun onAnimationStart() {
        super.onAnimationStart()
        animationListener?.onAnimationStart(animation)
    }
}
