package com.garlenex.ui.custom

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.FrameLayout

/**
 * This view is designed to make subviews behave like they have fitSystemWindows.
 */
class FitsSystemWindowsLayout constructor(
        context: Context,
        attrs: AttributeSet? = null
) : FrameLayout(context,attrs){
    @TargetApi(21)
    private var lastWindowInsets: WindowInsets? = null

    @TargetApi(21)
    override fun onApplyWindowInsets(insets: WindowInsets?): WindowInsets {
        // Save a copy of the window insets for children added later.

        if (insets != null) {
            // Null insets keep the previously saved copy.
            lastWindowInsets = WindowInsets(insets)
        }

        return super.onApplyWindowInsets(insets)
    }

    /**
     * Dispatch the current lastWindowInsets to any newly inserted children.
     */
    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        // The child is attached before the insets are sent to it.
        super.addView(child,index,params)

        if (Build.VERSION.SDK_INT >= 21) {
            // Below API 21, or before any insets have arrived, new children get nothing here and
            // rely on normal dispatch.
            lastWindowInsets?.let { lastWindowInsets ->
                child?.dispatchApplyWindowInsets(lastWindowInsets)
            }
        }
    }

}
