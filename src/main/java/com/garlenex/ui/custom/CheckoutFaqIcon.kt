/*
 * A card holding one centered question-mark icon whose colors and rotation animate between two
 * looks. Setting answerShowing fades the card background and the icon tint toward the showing or
 * hidden colors and turns the icon half a turn. setEnabled likewise fades the tint and background
 * and sinks the card. Both paths start each fade from the color currently applied, so the card
 * background and icon tint are state shared between them, and whichever call runs last decides the
 * target colors. Every animation lasts 350 ms with a fast-out-slow-in curve.
 */
package com.garlenex.ui.custom

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.ImageViewCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.garlenex.R
import com.garlenex.util.dpToPx
import com.garlenex.util.ignoreValues
import com.google.android.material.card.MaterialCardView

/**
 * Most of its theming is based on the answer showing/hiding state.
 */
class CheckoutFaqIcon(context: Context, attrs: AttributeSet?) : MaterialCardView(context, attrs) {

    private val icon: ImageView

    /**
     * Every assignment restarts the fades and the flip, even when the value is unchanged. Nothing
     * animates at construction, so the first look comes from init and the card's own attributes.
     */
    var answerShowing = false
        set(value) {
            field = value
            animateIconState()
        }

    init {
        // Set up the icon we'll need inside this view
        icon = AppCompatImageView(context).apply {
            setImageResource(R.drawable.ic_questionmark)
            // The tint animators read this list's default color as their starting color.
            ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(
                context.getColor(R.color.palette_button_accent_text_default))
            )
            // SRC_ATOP keeps the drawable's shape and fills it with the tint color.
            ImageViewCompat.setImageTintMode(this, PorterDuff.Mode.SRC_ATOP)
            // Centered in the card at the icon's natural size.
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
            }
        }
        addView(icon)
    }

    private fun animateIconState() {
        val interpolator = FastOutSlowInInterpolator()

        // Fade the card background
        ValueAnimator.ofObject(ArgbEvaluator(), cardBackgroundColor.defaultColor, if (answerShowing) {
                context.getColor(R.color.palette_button_accent_container_locked_default)
            } else {
                context.getColor(R.color.palette_card_container_active_scrambled_ticket_default)
            }).apply {
            duration = 350L
            // Each frame writes the interpolated ARGB int. Because the fade starts from the card's
            // current color, a call made mid-fade continues from wherever the earlier fade had
            // reached.
            addUpdateListener {
                setCardBackgroundColor(it.animatedValue as Int)
            }
            setInterpolator(interpolator)
            start()
        }

        // Fade the icon tint
        ValueAnimator.ofObject(ArgbEvaluator(), icon.imageTintList?.defaultColor ?: 0, if (answerShowing) {
                -1
            } else {
                context.getColor(R.color.palette_button_accent_text_default)
            }).apply {
            duration = 350L
            addUpdateListener {
                ignoreValues("Animating: " + it.animatedValue)
                // Each frame replaces the whole tint list with a single-color list.
                ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(
                    it.animatedValue as Int
                ))
            }
            setInterpolator(interpolator)
            start()
        }

        // Flip the icon
        icon.pivotX = (icon.width / 2).toFloat()
        // The pivot is the icon's center, taken from its current size.
        icon.pivotY = (icon.height / 2).toFloat()
        // The start angle is reset first. Showing turns from 0 to 180 and ends upside down, and
        // hiding turns from 180 to 360 and ends upright, so both turns run in the same direction.
        icon.rotation = if (answerShowing) {
            0f
        } else {
            180f
        }
        // ViewPropertyAnimator starts by itself on the next frame, so no start() call is needed.
        icon.animate()
            .rotation(if (answerShowing) {
                180f
            } else {
                360f
            })
            .setDuration(350L)
            .setInterpolator(interpolator)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        val interpolator = FastOutSlowInInterpolator()

        // Fade the icon tint
        ValueAnimator.ofObject(ArgbEvaluator(), icon.imageTintList?.defaultColor ?: 0, if (enabled) {
                // Enabling fades to the accent tint and the hidden-answer background whatever
                // answerShowing currently is.
                context.getColor(R.color.palette_button_accent_text_default)
            } else {
                // The disabled tint and background use fixed hex colors rather than palette
                // resources.
                Color.parseColor("#444444")
            }).apply {
            duration = 350L
            addUpdateListener {
                icon.imageTintList = ColorStateList.valueOf(it.animatedValue as Int)
            }
            setInterpolator(interpolator)
            start()
        }

        // Lift the card up, if enabled
        animate()
            .translationZ(context.dpToPx(if (enabled) {
                // Enabled returns the card to zero extra translation, and disabled sinks it 2 dp.
                0
            } else {
                -2
            }).toFloat())
            .setDuration(350L)
            .setInterpolator(interpolator)

        // Set the highlight color
        ValueAnimator.ofObject(ArgbEvaluator(), cardBackgroundColor.defaultColor, if (enabled) {
                context.getColor(R.color.palette_card_container_active_scrambled_ticket_default)
            } else {
                Color.parseColor("#e5e5e5")
            }).apply {
            duration = 350L
            addUpdateListener {
                setCardBackgroundColor(it.animatedValue as Int)
            }
            setInterpolator(interpolator)
            start()
        }
    }
}
