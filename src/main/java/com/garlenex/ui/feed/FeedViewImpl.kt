/*
 * Defines what a feed screen's view layer must do. Subclasses own the list widget and implement
 * loading, paging, refresh, empty-state and scroll behaviour. The base class handles the Facebook
 * connect click that comes from UpdatesAdapter by starting a Facebook login through the shared
 * LoginViewModel. The parent view's context is captured once, at construction, for that login.
 */
package com.garlenex.ui.feed

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import com.garlenex.model.data.UpdateItem
import com.garlenex.ui.GoldstarBaseActivity
import com.garlenex.ui.likes.LikesViewImpl
import com.garlenex.ui.login.LoginViewModel

abstract class FeedViewImpl(
        parentView: View,
        private val loginViewModel: LoginViewModel) : UpdatesAdapter.OnFacebookConnectClickListener {

    private val context = parentView.context

    /**
     * Login starts only when the captured context is an Activity; from any other context the click
     * is ignored.
     */
    override fun onConnectClick() {
        val activity = context as? Activity
        if (activity != null) {
            loginViewModel.loginWithFacebook(activity, false)
        }
    }

    abstract fun bindToActivity(activity: GoldstarBaseActivity)

    abstract fun setupLayoutManager()

    abstract fun setLoadMoreListener(viewModel: ArticleViewModel)

    abstract fun setRefreshListener(listener: () -> Unit)

    abstract fun scrollToTop()

    abstract fun showLoading()

    abstract fun showUpdates(updates: List<UpdateItem>?, clear: Boolean, likesView: LikesViewImpl)

    abstract fun hideProgress()

    abstract fun hideMoreProgress()

    abstract fun isEmpty(): Boolean

    abstract fun showEmptyView()

    abstract fun setRefreshing(refreshing: Boolean)

    abstract fun addTouchListeners(onInterceptTouchListener: RecyclerView.OnItemTouchListener?, onTouchListener: RecyclerView.OnItemTouchListener?)

    abstract fun removeTouchListeners(onInterceptTouchListener: RecyclerView.OnItemTouchListener?, onTouchListener: RecyclerView.OnItemTouchListener?)

    abstract fun setScrollPosition(scrollPosition: Int?)

    abstract fun removeFacebookConnectItem()
}
