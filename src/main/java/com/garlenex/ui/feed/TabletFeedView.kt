/*
 * Drives a tablet feed layout with two lists, one for updates and one for suggestion items, each
 * wrapped in a FixedRecyclerView. The FeedViewImpl overrides split their work between these lists.
 * showUpdates routes each batch by the type of its first item, building a new UpdatesAdapter on
 * first load or refresh and appending to the existing one otherwise. Refresh, empty-state and
 * load-more handling act on the feed list only, while scroll reset, progress hiding and touch
 * listeners apply to both. A header subtitle shows a number passed in through setScrollPosition.
 */
package com.garlenex.ui.feed

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.garlenex.R
import com.garlenex.model.data.UpdateItem
import com.garlenex.ui.GoldstarBaseActivity
import com.garlenex.ui.custom.FixedRecyclerView
import com.garlenex.ui.likes.LikesViewImpl
import com.garlenex.ui.login.LoginViewModel
import com.garlenex.util.addAllIfNotNull
import com.malinskiy.superrecyclerview.OnMoreListener

class TabletFeedView(parentView: View, loginViewModel: LoginViewModel) : FeedViewImpl(parentView, loginViewModel) {

    private val feedRecyclerView: FixedRecyclerView = parentView.findViewById(R.id.feedRecyclerView)
    private val suggestionRecyclerView: FixedRecyclerView = parentView.findViewById(R.id.suggestionRecyclerView)

    private val initialProgressBar: ProgressBar = parentView.findViewById(R.id.initialProgressBar)
    private val headerSubtitle: TextView = parentView.findViewById(R.id.headerSubtitle)

    override fun bindToActivity(activity: GoldstarBaseActivity) {
        activity.setupRecyclerView(feedRecyclerView.recyclerView)
        activity.setupRecyclerView(suggestionRecyclerView.recyclerView)
    }

    override fun setupLayoutManager() {
        feedRecyclerView.setLayoutManager(LinearLayoutManager(feedRecyclerView.context))
        suggestionRecyclerView.setLayoutManager(LinearLayoutManager(suggestionRecyclerView.context))
    }

    override fun setLoadMoreListener(viewModel: ArticleViewModel) {
        // When more items are asked for (threshold 10), the view model loads a non-refreshing page
        // and the more-progress indicator is hidden straight away, without waiting for the page to
        // arrive.
        feedRecyclerView.setupMoreListener(object: OnMoreListener {
            override fun onMoreAsked(itemCount: Int, beforeMore: Int, maxLastVisiblePosition: Int) {
                viewModel.loadUpdates(false)
                feedRecyclerView.hideMoreProgress()
            }
        }, 10)
    }

    override fun setRefreshListener(listener: () -> Unit) {
        feedRecyclerView.setRefreshListener(SwipeRefreshLayout.OnRefreshListener(listener))
    }

    override fun scrollToTop() {
        // Posting defers the scroll until after pending layout. The outer check looks only at the
        // feed list, so the suggestion list is reset only when the feed list exists.
        if(feedRecyclerView.recyclerView != null) {
            feedRecyclerView.recyclerView?.post {
                // Scroll back to top
                if (feedRecyclerView.recyclerView?.layoutManager != null) {
                    (feedRecyclerView.recyclerView?.layoutManager as? LinearLayoutManager)
                        ?.scrollToPositionWithOffset(0, 0)
                }
                if (suggestionRecyclerView.recyclerView?.layoutManager != null) {
                    (suggestionRecyclerView.recyclerView?.layoutManager as? LinearLayoutManager)
                        ?.scrollToPositionWithOffset(0, 0)
                }
            }
        }
    }

    override fun showLoading() {
        // The feed list and its empty view are hidden and both progress indicators are cleared,
        // but initialProgressBar is left unchanged.
        feedRecyclerView.emptyView?.visibility = View.GONE
        feedRecyclerView.hideRecycler()
        feedRecyclerView.hideProgress()
        suggestionRecyclerView.hideProgress()
    }

    override fun hideProgress() {
        feedRecyclerView.hideProgress()
        suggestionRecyclerView.hideProgress()
    }

    override fun hideMoreProgress() {
        feedRecyclerView.hideMoreProgress()
        suggestionRecyclerView.hideMoreProgress()
    }

    override fun showUpdates(list: List<UpdateItem>?, refresh: Boolean, likesView: LikesViewImpl) {
        initialProgressBar.visibility = View.GONE
        val firstUpdate = list?.firstOrNull()
        // A batch counts as feed content only when its first item is UPDATE. A null or empty list,
        // or one led by any other type such as [FACEBOOK_CONNECT, UPDATE], goes to the suggestion
        // list.
        if(firstUpdate?.type == UpdateItem.Type.UPDATE) {
            // A new adapter on refresh drops earlier pages. Otherwise the page is appended to the
            // current adapter's items, so page two follows page one.
            if (feedRecyclerView.adapter == null || refresh) feedRecyclerView.adapter =
                UpdatesAdapter(list, likesView, null)
            else {
                val adapter = feedRecyclerView.adapter as UpdatesAdapter
                adapter.updateItems.addAllIfNotNull(list)
                adapter.notifyDataSetChanged()
                feedRecyclerView.showMoreProgress()
            }
            feedRecyclerView.hideProgress()
            feedRecyclerView.hideMoreProgress()
            feedRecyclerView.showRecycler()
            feedRecyclerView.swipeToRefresh?.isRefreshing = false
        } else {
            if(suggestionRecyclerView.adapter == null || refresh)
                // The suggestion adapter gets this view as its third argument, and an empty list
                // when none is given.
                suggestionRecyclerView.adapter = UpdatesAdapter(list ?: arrayListOf(), likesView, this)
            else {
                val adapter = suggestionRecyclerView.adapter as UpdatesAdapter
                adapter.updateItems.addAllIfNotNull(list)
                suggestionRecyclerView.showMoreProgress()
            }
            suggestionRecyclerView.hideProgress()
            suggestionRecyclerView.hideMoreProgress()
            suggestionRecyclerView.showRecycler()
        }
    }

    /**
     * With no UpdatesAdapter on the feed list yet, the feed counts as empty.
     */
    override fun isEmpty() = (feedRecyclerView.adapter as? UpdatesAdapter)?.updateItems?.isEmpty() ?: true

    override fun showEmptyView() {
        // The empty view appears only when an adapter exists and reports zero items. With no
        // adapter the safe call yields null and nothing changes.
        if(feedRecyclerView.adapter?.itemCount == 0) {
            feedRecyclerView.hideRecycler()
            feedRecyclerView.emptyView.visibility = View.VISIBLE
        }
    }

    override fun setRefreshing(refreshing: Boolean) {
        feedRecyclerView.swipeToRefresh?.isRefreshing = refreshing
    }

    override fun addTouchListeners(listener: RecyclerView.OnItemTouchListener?,
                                              suggestionListener: RecyclerView.OnItemTouchListener?) {
        // Null listeners are skipped, so each list can be wired on its own.
        listener?.let { feedRecyclerView.addOnItemTouchListener(it) }
        suggestionListener?.let { suggestionRecyclerView.addOnItemTouchListener(it) }
    }

    override fun removeTouchListeners(listener: RecyclerView.OnItemTouchListener?,
                                     suggestionListener: RecyclerView.OnItemTouchListener?) {
        listener?.let { feedRecyclerView.removeOnItemTouchListener(it) }
        suggestionListener?.let { suggestionRecyclerView.removeOnItemTouchListener(it) }
    }

    override fun setScrollPosition(headerValue: Int?) {
        // A null value leaves the current subtitle text untouched.
        headerValue?.let {
            headerSubtitle.text =
                headerSubtitle.context.getString(
                        R.string.updates_subtitle_with_number,
                        headerValue
                    )
            }
    }

    override fun removeFacebookConnectItem() {
        val adapter = suggestionRecyclerView.adapter as? UpdatesAdapter ?: return
        // Only the first FACEBOOK_CONNECT item is removed, and notifyItemRemoved updates just that
        // row rather than the whole list.
        val position = adapter.updateItems.indexOfFirst { it.type == UpdateItem.Type.FACEBOOK_CONNECT }
        if (position != -1) {
            adapter.updateItems.removeAt(position)
            adapter.notifyItemRemoved(position)
        }
    }
}
