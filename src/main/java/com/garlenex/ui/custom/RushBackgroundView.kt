/*
 * Inflates the rush_background layout into this frame and fades its title or image in on request.
 * Each animate call makes the target transparent and visible and starts a ValueAnimator that
 * writes alpha on every frame. Separately, it posts the caller's callback to the main looper after
 * a fixed delay. The callback's timing is therefore set by the Timing constants, not by when the
 * fade ends.
 */
package com.garlenex.ui.custom

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Guideline

import com.airbnb.lottie.LottieAnimationView
import com.garlenex.R

class RushBackgroundView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
): FrameLayout(context, attrs, defStyle) {
    init {
        View.inflate(context, R.layout.rush_background, this)
    }

    /**
     * With withLottie true, the Lottie view is also shown and started. onTransitionEnd runs 3200
     * ms after this call, about 3000 ms after the 200 ms fade has finished.
     */
    fun animateTitleIn(withLottie: Boolean = true, onTransitionEnd: () -> Unit) {
        val title: TextView = this.findViewById(R.id.rush_title)
        // Alpha goes to 0 before the view turns visible, so it is never drawn at full opacity
        // before the animator's first update.
        title.alpha = 0f
        title.visibility = View.VISIBLE
        title.runAlphaAnimation(0f, 1f, Timing.ANIMATION_DURATION_TITLE)
        if (withLottie) {
            val lottie: LottieAnimationView = this.findViewById(R.id.rush_animation)
            lottie.visibility = View.VISIBLE
            lottie.playAnimation()
        }
        postDelayedTask(Timing.TIME_TITLE_MS) {
            onTransitionEnd()
        }
    }

    /**
     * The image fades over 200 ms and onTransitionEnd runs at 300 ms, so the callback comes about
     * 100 ms after the fade.
     */
    fun animateImageIn(onTransitionEnd: () -> Unit) {
        val image = this.findViewById<ImageView>(R.id.rush_image)
        image.alpha = 0f
        image.visibility = View.VISIBLE
        image.runAlphaAnimation(0f, 1f, Timing.ANIMATION_DURATION_IMAGE)
        postDelayedTask(Timing.TIME_IMAGE_MS) {
            onTransitionEnd()
        }
    }

    fun setTopGuidelineBegin(value: Int) {
        // The safe call means nothing happens if the layout has no view with this id.
        findViewById<Guideline>(R.id.top_guideline)?.setGuidelineBegin(value)
    }

    /**
     * Attaches two lifecycle listeners. The first clears the animator's listeners on cancel and
     * the second on end, so either outcome detaches both; the update listener is not cleared by
     * removeAllListeners.
     */
    private fun View.runAlphaAnimation(
        startValue: Float,
        endValue: Float,
        duration: Long
    ) {
        val animator = ValueAnimator.ofFloat(startValue, endValue)
        animator.duration = duration
        animator.addUpdateListener { this.updateAlpha(animator) }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {
                animator.removeAllListeners()
            }

            override fun onAnimationEnd(animation: Animator) {}
        })

        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                animator.removeAllListeners()
            }

            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }
        })

        animator.start()
    }

    private fun View.updateAlpha(animator: ValueAnimator) {
        // The cast holds because the animator was built with ofFloat.
        this.alpha = animator.animatedValue as Float
    }

    private fun postDelayedTask(time: Long, action: Runnable) {
        // A Handler on the main looper runs the action on the UI thread whatever thread posts it;
        // time is in milliseconds.
        Handler(Looper.getMainLooper()).postDelayed({
            action.run()
        }, time)
    }

    /**
     * ANIMATION_DURATION_* are fade lengths and TIME_*_MS are delays from the call until the
     * callback, all in milliseconds.
     */
    private object Timing {
        const val ANIMATION_DURATION_TITLE = 200L
        const val ANIMATION_DURATION_IMAGE = 200L
        const val TIME_TITLE_MS = 3200L
        const val TIME_IMAGE_MS = 300L

    }
}
