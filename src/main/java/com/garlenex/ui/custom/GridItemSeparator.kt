/*
 * Spaces grid items 4dp from each neighbour on every inner edge, leaving outer edges flush.
 * Adjacent cells each add 4dp, so items end up 8dp apart. Any layout manager other than
 * GridLayoutManager raises an exception.
 */
package com.garlenex.ui.custom

import android.graphics.Rect
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import com.garlenex.util.dpToPx

class GridItemSeparator : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.layoutManager !is GridLayoutManager) {
            throw RuntimeException("GridItemSeparator only works with GridLayoutManager!")
        }
        super.getItemOffsets(outRect, view, parent, state)
        val spanSize = (parent.layoutManager as GridLayoutManager).spanCount
        val itemPos = parent.getChildAdapterPosition(view)
        val itemCount = (parent.layoutManager as GridLayoutManager).itemCount
        val spacePx = parent.context.dpToPx(4)

        val isFirstRow = itemPos < spanSize
        // Example: with 3 spans and 7 items, 7 % 3 = 1, so only position 6 is in the last row;
        // with 6 items, positions 3 to 5 are.
        val isLastRow =
                if (itemCount % spanSize > 0) {
                    itemPos >= itemCount - (itemCount % spanSize) && itemPos < itemCount
                } else {
                    itemPos >= itemCount - spanSize && itemPos < itemCount
                }
        val isFirstCol = itemPos % spanSize == 0
        val isLastCol = (itemPos % spanSize) == (spanSize - 1)

        if (!isFirstRow) {
            outRect?.top = spacePx
        }
        if (!isLastRow) {
            outRect?.bottom = spacePx
        }
        if (!isFirstCol) {
            outRect?.left = spacePx
        }
        if (!isLastCol) {
            outRect?.right = spacePx
        }
    }
}
