package com.google.android.material.appbar

import android.content.Context
import android.util.AttributeSet
import androidx.coordinatorlayout.widget.CoordinatorLayout

/**
 * This class adds the ability to prevent the default offset behavior of the
 * AppBarLayout.Behavior.
 */
internal class ToggleableOffsetBehavior(context: Context, attrs: AttributeSet?): AppBarLayout.Behavior(context, attrs) {
    var shouldApplyOffset = true

    override fun setHeaderTopBottomOffset(
            parent: CoordinatorLayout, header: AppBarLayout, newOffset: Int, minOffset: Int, maxOffset: Int): Int {
        // When disabled, super is never called and 0 is returned, so the requested header offset
        // is not applied.
        return if (shouldApplyOffset) {
            super.setHeaderTopBottomOffset(parent, header, newOffset, minOffset, maxOffset)
        } else {
            0
        }
    }
}
