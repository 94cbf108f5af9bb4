/*
 * Implements the feed view for phones on top of a FixedRecyclerView. showLoading hides the list
 * and turns on the swipe-refresh spinner. showUpdates either appends a page to the existing
 * UpdatesAdapter or replaces that adapter, and both paths end by hiding progress, showing the list
 * and stopping the spinner. The adapter's updateItems list is state shared by showUpdates, isEmpty
 * and removeFacebookConnectItem. setupLayoutManager must run before showUpdates with clear set,
 * because the delayed scroll casts the layout manager to LinearLayoutManager.
 */
package com.garlenex.ui.feed

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import com.garlenex.R
import com.garlenex.model.data.UpdateItem
import com.garlenex.ui.GoldstarBaseActivity
import com.garlenex.ui.custom.FixedRecyclerView
import com.garlenex.ui.likes.LikesViewImpl
import com.garlenex.ui.login.LoginViewModel
import com.garlenex.util.addAllIfNotNull

class PhoneFeedView(parentView: View,
                    loginViewModel: LoginViewModel) : FeedViewImpl(parentView, loginViewModel) {

    private val recyclerView = parentView.findViewById<FixedRecyclerView>(R.id.feed_recycler_view)

    override fun bindToActivity(activity: GoldstarBaseActivity) {
        activity.setupRecyclerView(recyclerView.recyclerView)
    }

    override fun setupLayoutManager() {
        val context = recyclerView.context
        recyclerView.setLayoutManager(LinearLayoutManager(context))
    }

    override fun setLoadMoreListener(viewModel: ArticleViewModel) {
        // Each trigger requests more updates without auto-retry, then hides the footer progress
        // that the list showed for it (as the tablet view does).
        recyclerView.setupMoreListener({ _, _, _ ->
            viewModel.loadUpdates(false)
            recyclerView.hideMoreProgress()
        }, 10)
    }

    override fun setRefreshListener(listener: () -> Unit) {
        recyclerView.setRefreshListener({ listener() })
    }

    override fun scrollToTop() {
        // Posting runs the scroll on a later pass of the view's message queue; an offset of 0
        // places item 0 flush with the top.
        recyclerView.recyclerView?.post({
            val manager = recyclerView.recyclerView?.layoutManager as? LinearLayoutManager
            manager?.scrollToPositionWithOffset(0, 0)
        })
    }

    /**
     * Hides the empty view, the list and the widget's own progress, leaving the swipe-refresh
     * spinner as the only loading indicator.
     */
    override fun showLoading() {
        recyclerView.emptyView?.visibility = View.GONE
        recyclerView.hideRecycler()
        recyclerView.hideProgress()
        recyclerView.swipeToRefresh?.isRefreshing = true
    }

    override fun hideProgress() {
        recyclerView.hideProgress()
    }

    override fun hideMoreProgress() {
        recyclerView.hideMoreProgress()
    }

    override fun showUpdates(updates: List<UpdateItem>?, clear: Boolean, likesView: LikesViewImpl) {
        // Appends only when an adapter exists and clear is false. For example, a second page sent
        // with clear set to false is added to updateItems. A call with clear set to true, or the
        // first call, builds a new adapter, and a null list becomes empty.
        if (recyclerView.adapter != null && !clear) {
            val updateItems = (recyclerView.adapter as UpdatesAdapter).updateItems
            updateItems.addAllIfNotNull(updates)
            recyclerView.updateItems()
        } else {
            recyclerView.adapter = UpdatesAdapter(updates.orEmpty(), likesView, this)
            if (clear) {
                // Scrolls back to position 0 about 150 ms after the new adapter is set.
                recyclerView.recyclerView.postDelayed({
                    (recyclerView.recyclerView.layoutManager as LinearLayoutManager).scrollToPosition(0)
                }, 150)
            }
        }
        recyclerView.hideProgress()

        recyclerView.hideMoreProgress()
        recyclerView.showRecycler()
        recyclerView.swipeToRefresh?.isRefreshing = false
    }

    override fun isEmpty(): Boolean {
        // Treats a missing adapter, or an adapter of another type, as empty.
        return (recyclerView.adapter as? UpdatesAdapter)?.updateItems?.isEmpty() ?: true
    }

    override fun showEmptyView() {
        // Unlike isEmpty, this checks itemCount. With no adapter set, itemCount is null, which is
        // not 0, so nothing changes.
        if (recyclerView.adapter?.itemCount == 0) {
            recyclerView.hideRecycler()
            recyclerView.emptyView.visibility = View.VISIBLE
        }
    }

    override fun setRefreshing(refreshing: Boolean) {
        recyclerView.swipeToRefresh?.isRefreshing = refreshing
    }

    /**
     * Touch listeners and scroll-position restore do nothing on the phone layout.
     */
    override fun addTouchListeners(onInterceptTouchListener: RecyclerView.OnItemTouchListener?, onTouchListener: RecyclerView.OnItemTouchListener?) {

    }

    override fun removeTouchListeners(onInterceptTouchListener: RecyclerView.OnItemTouchListener?, onTouchListener: RecyclerView.OnItemTouchListener?) {

    }

    override fun setScrollPosition(scrollPosition: Int?) {

    }

    override fun removeFacebookConnectItem() {
        // Removes only the first FACEBOOK_CONNECT item and notifies that single position, so
        // RecyclerView animates just that removal. Nothing happens when there is no such item or
        // no UpdatesAdapter.
        val adapter = recyclerView?.adapter as? UpdatesAdapter ?: return
        val updateItems = adapter.updateItems
        val remPos = updateItems
                .indexOfFirst { it.type == UpdateItem.Type.FACEBOOK_CONNECT }
        if (remPos != -1) {
            updateItems.removeAt(remPos)
            adapter.notifyItemRemoved(remPos)
        }
    }
}
