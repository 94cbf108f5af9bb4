package com.garlenex.ui.detail.event

import android.view.Gravity
import android.view.View
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.transition.Fade
import androidx.transition.Slide
import androidx.transition.TransitionSet
import com.garlenex.R
import com.garlenex.util.getScreenHeight
import com.garlenex.util.isSw720Dp

/**
 * Helper class for managing EventFragment sheet transitions and animations.
 */
class EventFragmentTransitionHelper(
    private val fragment: EventFragment
) {
    /**
     * Sets up the transitions for the event fragment.
     */
    fun setupTransitions() {
        // On large screens, fade in and on return fade the background while the sheet slides down
        if (isSw720Dp(fragment.context)) {
            fragment.enterTransition = Fade()
            fragment.returnTransition = TransitionSet()
                .addTransition(Fade().addTarget(R.id.background))
                .addTransition(Slide(Gravity.BOTTOM).addTarget(R.id.sheet))
        }
    }

    fun startPostponedEnterTransition() {
        fragment.startPostponedEnterTransition()
    }

    // Whether the sheet still has to slide in
    private var slideInPending = true

    /**
     * Only slides while the offset set by offsetContentBelowScreen is still pending, so call that
     * first.
     */
    fun animateContentIn() {
        if (slideInPending && isSw720Dp(fragment.context)) {
            fragment.view?.findViewById<View>(R.id.sheet)?.animate()
                ?.translationY(0f)
                ?.setInterpolator(FastOutSlowInInterpolator())
        }
        // Cleared even on smaller screens, so the sheet is offset and slid in at most once per
        // helper.
        slideInPending = false
    }

    fun offsetContentBelowScreen() {
        if (slideInPending && isSw720Dp(fragment.context)) {
            fragment.view?.findViewById<View>(R.id.sheet)?.apply {
                // Shifting by a full screen height moves the sheet down out of view;
                // animateContentIn then animates it back to zero.
                translationY = fragment.context.getScreenHeight().toFloat()
            }
        }
    }
}
