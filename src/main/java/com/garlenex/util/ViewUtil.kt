package com.garlenex.util

import android.content.Context
import android.view.View
import com.garlenex.R

object ViewUtil {

    // Just returns a View filled with color_debug
    fun createColoredView(c: Context): View {
        val v = View(c)
        // Context.getColor needs API 23 or higher.
        v.setBackgroundColor(v.context.getColor(R.color.color_debug))
        return v
    }
}
