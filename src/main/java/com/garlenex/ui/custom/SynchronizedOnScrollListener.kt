/*
 * Forwards each scroll step of one list to another list. It detaches itself when the source list
 * comes to rest, so each gesture attaches a new listener.
 */
package com.garlenex.ui.custom

import androidx.recyclerview.widget.RecyclerView

class SynchronizedOnScrollListener(val otherRecyclerView: RecyclerView?): RecyclerView.OnScrollListener() {
    override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(rv, dx, dy)
        otherRecyclerView?.scrollBy(dx, dy)
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            recyclerView?.removeOnScrollListener(this)
        }
    }
}
