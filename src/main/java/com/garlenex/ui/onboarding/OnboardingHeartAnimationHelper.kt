/*
 * Floats a random batch of small hearts up from the bottom of a FrameLayout while they wobble
 * sideways, grow and fade out. animateHearts adds each heart and waits for its first layout so its
 * size is known, and buildAnimator then builds that heart's animator. queueAndStart gathers the
 * animators in a list shared within one animateHearts call and starts them all once every heart is
 * queued. Each heart removes itself from its parent when its animation ends.
 */
package com.garlenex.ui.onboarding

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import com.garlenex.R
import com.garlenex.util.dpToPx
import java.util.Random

/**
 * Helper to create heart shaped animation expanding in an area.
 */
object OnboardingHeartAnimationHelper {

    /**
     * Animate hearts expanding in frameLayout.
     */
    fun animateHearts(frameLayout: FrameLayout?) {
        if (frameLayout == null) {
            return
        }

        val context: Context = frameLayout.context
        val animationList = mutableListOf<Animator>()

        // Between 10 and 20 hearts inclusive; this count is also how many animators queueAndStart
        // waits for.
        val heartsCount = randomInt(min = 10, max = 20)
        for (i in 0 until heartsCount) {
            AppCompatImageView(context).apply {
                setImageResource(R.drawable.ic_small_heart)
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    // Bottom gravity anchors each heart to the layout's bottom edge, so the
                    // translations below are offsets from there.
                    gravity = Gravity.BOTTOM
                }
            }.also {
                frameLayout.addView(it)
            }.let { heartView ->
                heartView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Removed at once so only the first layout pass queues an animator for
                        // this heart.
                        heartView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        // Shifts the heart down by its own height until its animator takes over.
                        heartView.translationY = heartView.height.toFloat()

                        queueAndStart(animationList, buildAnimator(heartView, i), heartsCount)
                    }
                })
            }
        }

    }

    private fun buildAnimator(view: View, delayIndex: Int): Animator {
        val context: Context = view.context

        // Calculate horizontal positions
        val parent = view.parent as? View
        val parentWidth = parent?.width ?: 0
        // Random x between a quarter and three quarters of the parent width, e.g. width 800 gives
        // 200 to 600; with no parent view the width is 0, so x is 0.
        val xStart = randomFloat(start = (parentWidth / 4).toFloat(), end = (parentWidth * 3 / 4).toFloat())
        val xLeft = xStart + context.scaledDp(-0.5f)
        val xRight = xStart + context.scaledDp(0.5f)

        // Calculate vertical positions
        val initialY = randomFloat(start = view.height.toFloat(), end = view.height + context.dpToPx(100).toFloat())
        // Seven equal steps up from initialY, each 36 (2.25 times 16) before dpToPx, ending at 240
        // (15 times 16) above it.
        val point1 = initialY + context.scaledDp(-2.25f)
        val point2 = initialY + context.scaledDp(-4.5f)
        val point3 = initialY + context.scaledDp(-6.75f)
        val point4 = initialY + context.scaledDp(-9.0f)
        val point5 = initialY + context.scaledDp(-11.25f)
        val point6 = initialY + context.scaledDp(-13.5f)
        val endPoint = initialY + context.scaledDp(-15f)

        // Each property has eight keyframes spread evenly over the duration: x swings left and
        // right of xStart while y rises, and alpha falls and scale doubles only over the last two
        // segments.
        val horizontalMotion = PropertyValuesHolder.ofFloat(
            "translationX", xStart, xLeft, xStart, xRight, xStart, xLeft, xStart, xStart
        )

        val verticalMotion = PropertyValuesHolder.ofFloat(
            "translationY", initialY, point1, point2, point3, point4, point5, point6, endPoint
        )

        val alphaEffect = PropertyValuesHolder.ofFloat(
            "alpha", 1f, 1f, 1f, 1f, 1f, 1f, 0.75f, 0f
        )
        val scaleX = PropertyValuesHolder.ofFloat(
            "scaleX", 1f, 1f, 1f, 1f, 1f, 1f, 1.5f, 2f
        )
        val scaleY = scaleX.clone().apply { propertyName = "scaleY" }

        val animator = ObjectAnimator.ofPropertyValuesHolder(
            view,
            horizontalMotion,
            verticalMotion,
            alphaEffect,
            scaleX,
            scaleY
        ).apply {
            duration = 1000L
            // Staggers hearts 100 ms apart, e.g. heart 19 begins 1900 ms after the batch starts.
            startDelay = delayIndex * 100L
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animator: Animator) {
                    val parentView = view.parent as? ViewGroup
                    if (parentView != null) {
                        val indexOfChild = parentView.indexOfChild(view)
                        if (indexOfChild != -1) {
                            parentView.removeView(view)
                        }
                    }
                }
            })
        }

        return animator
    }

    /**
     * Multiplies by 16 and truncates to Int before dpToPx, e.g. -0.5 becomes -8.
     */
    private fun Context.scaledDp(value: Float): Int {
        val defaultDp = 16f
        return dpToPx((defaultDp * value).toInt())
    }

    private fun randomFloat(start: Float, end: Float): Float {
        return Random().nextFloat() * (end - start) + start
    }

    private fun randomInt(min: Int, max: Int): Int {
        // The bound is max - min + 1, so both min and max can be returned.
        return Random().nextInt(max + 1 - min) + min
    }

    // Starts all queued animators together once every heart has been queued
    private fun queueAndStart(
        animationList: MutableList<Animator>,
        animator: Animator,
        minToStart: Int
    ) {
        animationList += animator
        // Nothing starts until minToStart animators are queued; the last one to arrive starts the
        // whole batch, and each startDelay spaces them out.
        if (animationList.size < minToStart) {
            return
        } else {
            animationList.forEach {
                it.start()
            }
        }
    }

}
