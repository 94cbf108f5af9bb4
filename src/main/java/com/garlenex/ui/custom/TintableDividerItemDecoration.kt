package com.garlenex.ui.custom

import android.content.Context
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.DividerItemDecoration
import com.garlenex.util.tint

/**
 * A [DividerItemDecoration] whose divider is drawn in the given colour.
 */
class TintableDividerItemDecoration(
    context: Context?,
    orientation: Int,
    @ColorInt color: Int
) : DividerItemDecoration(context, orientation) {
    init {
        drawable?.let { setDrawable(it.tint(color)) }
    }
}
