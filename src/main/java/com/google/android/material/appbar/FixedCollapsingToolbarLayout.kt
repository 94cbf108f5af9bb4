package com.google.android.material.appbar

import android.content.Context
import android.util.AttributeSet

/**
 * A [CollapsingToolbarLayout] whose scrim changes all pass through [animateScrimsShown], so a
 * subclass can follow them. It sits in this package to reach the layout's collapsingTextHelper.
 */
open class FixedCollapsingToolbarLayout(
    context: Context,
    attrs: AttributeSet?
) : CollapsingToolbarLayout(context, attrs) {

    override fun setScrimsShown(shown: Boolean, animate: Boolean) {
        animateScrimsShown(shown, animate)
    }

    /**
     * Shows or hides the scrims, animated when [animate] is true.
     */
    open fun animateScrimsShown(shown: Boolean, animate: Boolean) {
        super.setScrimsShown(shown, animate)
    }
}
