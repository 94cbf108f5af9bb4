/*
 * Notifies a listener once a Lottie animation has advanced an eighth of its progress past the
 * start point, or has repeated, but only after armMinimumDuration is called. It registers on the
 * drawable when the composition loads and checks on every frame. Passing the threshold while armed
 * fires the listener once and resets all state, and cancel and end reset it too.
 */
package com.garlenex.ui.custom.pulltorefresh

import android.animation.Animator
import android.animation.ValueAnimator
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.LottieOnCompositionLoadedListener

class LottieMinimumDurationHelper(private val animationView: LottieAnimationView) :
    ValueAnimator.AnimatorUpdateListener,
    Animator.AnimatorListener,
    LottieOnCompositionLoadedListener {
    /**
     * Progress runs from 0 to 1, so a start of 0.5 passes at 0.625.
     */
    private val minimumProgress = 0.125f

    private var startProgress = 0f
    private var lottieDrawable: LottieDrawable? = null
    private var hasRepeated = false
    private var holding = false
    private var durationArmed = false

    var durationListener: OnMinimumDurationPassedListener? = null

    private fun reset() {
        setHolding(false)
        hasRepeated = false
        durationArmed = false
        startProgress = 0f
    }

    init {
        animationView.addLottieOnCompositionLoadedListener(this)
    }

    override fun onCompositionLoaded(composition: LottieComposition) {
        lottieDrawable = animationView.drawable as? LottieDrawable
        lottieDrawable?.let {
            it.addAnimatorUpdateListener(this)
            it.addAnimatorListener(this)
        }
    }

    /**
     * Unlike the per-frame check, this reports passed while no drawable has been captured.
     */
    fun isMinimumDurationPassed(): Boolean =
        hasRepeated || lottieDrawable == null || (lottieDrawable?.progress ?: 0f) - startProgress >= minimumProgress

    fun setHolding(holding: Boolean) {
        this.holding = holding
        if (holding) {
            startProgress = lottieDrawable?.progress ?: 0f
        }
    }

    fun armMinimumDuration() {
        durationArmed = true
    }

    /**
     * With a start of 0.9, progress 0.95 gives 0.05, which is too little. After the animation
     * wraps to 0.02 the difference is negative, so only the repeat flag lets it pass.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // A repeat counts as passed; otherwise only the progress gained since startProgress counts.
        val finished = hasRepeated || lottieDrawable?.progress?.minus(startProgress)?.let { progress ->
            progress >= minimumProgress
        } ?: false

        if (durationArmed && finished) {
            durationListener?.onMinimumDurationPassed()
            reset()
        }
    }

    override fun onAnimationRepeat(animation: Animator) {
        hasRepeated = true
    }

    override fun onAnimationCancel(animation: Animator) {
        reset()
    }

    override fun onAnimationEnd(animation: Animator) {
        reset()
    }

    override fun onAnimationStart(animation: Animator) {
        startProgress = animationView.progress
    }

    interface OnMinimumDurationPassedListener {
        fun onMinimumDurationPassed()
    }
}
