package com.garlenex.ui.mytickets

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.util.dpToPx

/**
 * Space around each ticket card of the staggered list: 8dp on every side, so neighbouring cards
 * sit 16dp apart whatever the span count.
 */
class TicketItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val space = view.context.dpToPx(8)
        outRect.set(space, space, space, space)
    }
}
