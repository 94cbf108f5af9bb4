package com.google.android.material.bottomsheet

import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.transition.ChangeBounds
import androidx.transition.ChangeClipBounds
import androidx.transition.ChangeTransform
import androidx.transition.TransitionSet

/**
 * The shared-element transition of [SwappableRoundedBottomSheetDialogFragment] when it swaps its
 * content: the shared view moves and resizes from the old content's bounds to the new one's, so
 * the sheet grows or shrinks with it.
 */
class BottomSheetSharedTransition : TransitionSet() {
    init {
        setOrdering(ORDERING_TOGETHER)
        addTransition(ChangeBounds())
        addTransition(ChangeTransform())
        addTransition(ChangeClipBounds())
        setDuration(300)
        setInterpolator(FastOutSlowInInterpolator())
    }
}
