/*
 * Extends SuperRecyclerView with a hidden-until-needed empty layout, insert notifications for
 * appended items, and a load-more listener that measures growth between requests. setAdapter
 * stores the adapter's count as the baseline that updateItems compares against. setAdapter and
 * showProgress both reset the nested OnMoreListener's counters.
 */
package com.garlenex.ui.custom

import android.content.Context
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import com.garlenex.util.LogUtil
import com.malinskiy.superrecyclerview.SuperRecyclerView

open class FixedRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SuperRecyclerView(context, attrs) {

    protected var lastItemCount: Int = 0

    /**
     * Only the top changes; the other three sides reuse the paddings held by the parent widget.
     */
    fun setPaddingTop(top: Int) {
        mRecycler?.setPadding(mPaddingLeft, top, mPaddingRight, mPaddingBottom)
    }

    /**
     * With 0 nothing is inflated and showEmptyView does nothing; otherwise the layout is inflated
     * at once but stays hidden.
     */
    fun setEmptyView(@LayoutRes res: Int) {
        mEmptyView = null
        mEmptyId = res
        mEmpty?.layoutResource = mEmptyId
        if (mEmptyId != 0) {
            mEmptyView = mEmpty?.inflate()
            mEmpty?.visibility = View.GONE
        }
    }

    fun showEmptyView() {
        if (mEmptyId != 0) {
            mEmpty?.visibility = View.VISIBLE
        }
    }

    override fun showProgress() {
        super.showProgress()
        resetMoreListener()
    }

    override fun showRecycler() {
        hideProgress()
        // A null adapter yields a null count, which is not 0, so the empty view is hidden then.
        if (recyclerView.adapter?.itemCount == 0) {
            mEmpty?.visibility = View.VISIBLE
        } else {
            mEmpty?.visibility = View.GONE
        }
        recyclerView.visibility = View.VISIBLE
    }

    override fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        super.setAdapter(adapter)
        resetMoreListener()
        lastItemCount = if (adapter != null) getAdapter().itemCount else 0
        setLoadingMore(false)
    }

    /**
     * Has no effect unless the installed listener is the nested OnMoreListener type.
     */
    private fun resetMoreListener() {
        (mOnMoreListener as? OnMoreListener)?.apply {
            lastPosition = 0
            delta = 0
            isChanged = true
        }
    }

    /**
     * Example: with a baseline of 20 and 35 items now, positions 20 to 34 are reported as inserted
     * and 35 becomes the baseline.
     */
    fun updateItems() {
        adapter?.apply {
            LogUtil.log(this@FixedRecyclerView.javaClass.simpleName, "Updating items $lastItemCount to $itemCount")
            this@FixedRecyclerView.adapter?.notifyItemRangeInserted(lastItemCount, itemCount - lastItemCount)
            lastItemCount = itemCount
        }
    }

    // Tracks how far the item count moved since the previous load-more request
    class OnMoreListener : com.malinskiy.superrecyclerview.OnMoreListener {
        var lastPosition: Int = 0
        var delta: Int = 0
        var isChanged: Boolean = false

        /**
         * Example: from 0, a call with 20 items sets delta 20; a repeat with 20 clears isChanged
         * and delta; then 35 gives delta 15.
         */
        override fun onMoreAsked(numberOfItems: Int, numberBeforeMore: Int, currentItemPos: Int) {
            if (lastPosition == numberOfItems) {
                isChanged = false
                delta = 0
            } else {
                isChanged = true
                delta = numberOfItems - lastPosition
                lastPosition = numberOfItems
            }
        }
    }
}
