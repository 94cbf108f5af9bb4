/*
 * Changes how the drawer layout intercepts touches while the end drawer is open. Gestures that
 * begin over the drawer are not intercepted and reach the drawer's content.
 */
package com.garlenex.ui.custom

import android.content.Context
import androidx.drawerlayout.widget.DrawerLayout
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import com.garlenex.R
import com.garlenex.util.getScreenWidth

class NoSwipeDrawerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        DrawerLayout(context, attrs) {

    private var intercepting = false

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        // While the end drawer is open, gestures starting on the drawer are left to its content
        if (isDrawerOpen(Gravity.END)) {
            intercepting = when (event?.action) {
                // A press counts as on the drawer when its x lies within the drawer's width from
                // the right screen edge. That choice holds until up or cancel.
                MotionEvent.ACTION_DOWN -> event.x > context.getScreenWidth() - resources.getDimensionPixelSize(R.dimen.likes_drawer_layout_width)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> false
                else -> intercepting
            }
        }
        return if (intercepting) {
            false
        } else {
            super.onInterceptTouchEvent(event)
        }
    }
}
