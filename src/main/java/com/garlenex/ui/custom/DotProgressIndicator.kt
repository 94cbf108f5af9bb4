package com.garlenex.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A row of dots (its child views, one per step); the dot of the current step is shown checked and
 * the others dimmed.
 */
class DotProgressIndicator(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * The number of steps (dots).
     */
    val count: Int
        get() = childCount

    fun setCheckedIndex(index: Int) {
        for (i in 0 until childCount) {
            getChildAt(i).apply {
                isSelected = i == index
                alpha = if (i == index) 1f else 0.4f
            }
        }
    }

    fun setChildrenVisibility(visibility: Int) {
        for (i in 0 until childCount) {
            getChildAt(i).visibility = visibility
        }
    }
}
