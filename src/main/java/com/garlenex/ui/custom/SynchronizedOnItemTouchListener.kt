/*
 * Mirrors a touch-driven scroll of one list onto another. On a press it attaches a scroll listener
 * that repeats each scroll step on the other list. The listener removes itself once scrolling
 * stops.
 */
package com.garlenex.ui.custom

import androidx.recyclerview.widget.RecyclerView
import android.view.MotionEvent

class SynchronizedOnItemTouchListener(val otherRecyclerView: RecyclerView?) : RecyclerView.OnItemTouchListener {

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }

    private var lastScrollY = 0
    private val scrollListener: RecyclerView.OnScrollListener = SynchronizedOnScrollListener(otherRecyclerView)

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        // Forwarding only while idle means a touch during a fling neither restarts the sync nor
        // records a new start.
        if (rv?.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            onTouchEvent(rv, e)
        }
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        if (e?.action == MotionEvent.ACTION_DOWN && otherRecyclerView?.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            lastScrollY = rv?.scrollY ?: lastScrollY
            rv?.addOnScrollListener(scrollListener)
        } else if (e?.action == MotionEvent.ACTION_UP && rv?.scrollY == lastScrollY) {
            rv.removeOnScrollListener(scrollListener)
        }
    }
}
