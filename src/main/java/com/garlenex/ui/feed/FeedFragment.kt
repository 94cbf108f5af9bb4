/*
 * Runs the article feed screen. It picks a phone or tablet layout from the screen width and
 * connects it to a fragment-scoped article view model and an activity-scoped login view model.
 * onCreate obtains both view models. onViewCreated then builds the likes and feed views, wires
 * their listeners, observes login results and subscribes the fragment itself to the article
 * LiveData. Every article Result passes through onChanged, which sends either a full list or a
 * difference to the feed view. On tablets, the first visible positions of the feed and suggestion
 * lists are saved in onSaveInstanceState and restored through post.
 */
package com.garlenex.ui.feed

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import android.os.Build
import android.os.Bundle
import com.google.android.material.appbar.AppBarLayout
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.TransitionSet
import androidx.core.view.ViewCompat
import androidx.core.view.ViewGroupCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.garlenex.R
import com.garlenex.repository
import com.garlenex.notification.NotificationHelper
import com.garlenex.ui.GoldstarBaseActivity
import com.garlenex.ui.MainActivity
import com.garlenex.ui.custom.FixedRecyclerView
import com.garlenex.ui.custom.SynchronizedOnItemTouchListener
import com.garlenex.ui.feed.ArticleViewModel.Result
import com.garlenex.ui.fragment.BottomNavigationFragment
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.ui.likes.LikesViewImpl
import com.garlenex.ui.likes.PhoneLikesView
import com.garlenex.ui.likes.TabletLikesView
import com.garlenex.ui.login.LoginViewModel
import com.garlenex.ui.login.LoginViewModelFactory
import com.garlenex.ui.custom.transition.SlightSlideTransition
import com.garlenex.util.dpToPx
import com.garlenex.util.getColor
import com.garlenex.util.getTintedDrawable
import com.garlenex.util.isSw600Dp
import com.garlenex.util.showFragmentErrorAlert

class FeedFragment: GoldstarBaseFragment(R.layout.fragment_feed), Observer<Result?>, BottomNavigationFragment {

    companion object {
        /**
         * On API 21 and above, content slides and fades in with the toolbar left out, and shared
         * elements such as the toolbar named "header" move with a ChangeBounds transition instead.
         */
        fun newInstance(): FeedFragment {
            val fragment = FeedFragment()
            if (Build.VERSION.SDK_INT >= 21) {
                fragment.enterTransition = TransitionSet()
                        .addTransition(SlightSlideTransition())
                        .addTransition(Fade())
                        .excludeTarget(R.id.toolbar, true)
                val t = ChangeBounds()
                t.interpolator = FastOutSlowInInterpolator()
                fragment.sharedElementEnterTransition = t
            }
            return fragment
        }
    }

    /**
     * These four are assigned in onCreate and onViewCreated, and likesView, loginViewModel and
     * feedView only when the activity or view is non-null, so reading them earlier throws.
     */
    private lateinit var likesView: LikesViewImpl
    private lateinit var articleViewModel: ArticleViewModel
    private lateinit var loginViewModel: LoginViewModel
    private lateinit var feedView: FeedViewImpl
    /**
     * Created only on tablets; on phones both stay null and are still passed to
     * removeTouchListeners.
     */
    private var suggestionTouchListener: RecyclerView.OnItemTouchListener? = null
    private var feedTouchListener: RecyclerView.OnItemTouchListener? = null
    /**
     * Bundle keys under which onSaveInstanceState stores the first visible positions of the two
     * lists.
     */
    private val tabletFeedLastItemKey = "tabletFeedLastItemViewed"
    private val suggestionsLastItemKey = "tabletSuggestionsLastItemViewed"
    /**
     * Set in onViewCreated from whether the view model already holds articles, and cleared by the
     * first phone success that finds the feed empty.
     */
    private var initialLoad = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to this fragment, so the articles outlive view recreation; the repository is
        // attached again on every onCreate.
        articleViewModel = ViewModelProvider(this).get(ArticleViewModel::class.java)
        articleViewModel.attachRepository(repository)

        activity?.let {
            // Scoped to the activity, so login results are shared with the activity's other
            // fragments; the factory supplies the application and repository.
            loginViewModel = ViewModelProvider(it, LoginViewModelFactory(it.application, repository)).get(LoginViewModel::class.java)
        }
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        activity?.let {
            // The tablet likes view needs MainActivity's drawer; a wide screen hosted by another
            // activity falls back to the phone view.
            likesView = if (isSw600Dp(it) && it is MainActivity) {
                TabletLikesView(it.drawerLayout())
            } else {
                PhoneLikesView(it)
            }
        }
        view?.let {
            feedView = if (isSw600Dp(activity)) {
                TabletFeedView(it, loginViewModel)
            } else {
                PhoneFeedView(it, loginViewModel)
            }
        }

        // The push prompt appears only on a fresh creation, not after the fragment is recreated
        // from saved state.
        if (savedInstanceState == null) {
            activity?.let {
                NotificationHelper.promptPushNotifications(it)
            }
        }
        // The toolbar is named for the shared-element transition, and the root is not a transition
        // group, so its children animate individually.
        toolbar?.let { ViewCompat.setTransitionName(it, "header") }
        ViewGroupCompat.setTransitionGroup(v as ViewGroup, false)
        view?.findViewById<AppBarLayout>(R.id.feedAppBarLayout)?.let {
            ViewGroupCompat.setTransitionGroup(it, false)
        }

        (activity as MainActivity).onFeedViewCreated()
        feedView.bindToActivity(activity as GoldstarBaseActivity)
        feedView.setupLayoutManager()
        feedView.setLoadMoreListener(articleViewModel)
        feedView.setRefreshListener { refreshFeed() }
        // The loading state stays until onChanged calls hideProgress or an error shows the empty
        // view.
        feedView.showLoading()
        view?.findViewById<Button>(R.id.refreshButton)?.setOnClickListener {
            refreshFeed()
        }
        view?.findViewById<LinearLayout>(R.id.emptyView)?.let {
            it.gravity = Gravity.CENTER_HORIZONTAL
            // The top padding is the nav-header dimension plus 32dp converted to pixels.
            it.setPadding(it.paddingLeft, it.resources.getDimensionPixelSize(R.dimen.main_nav_header_details_padding_bottom) + dpToPx(32), it.paddingRight, it.paddingBottom)
        }

        // Each handled result is reset to null because LiveData replays its latest value to a new
        // observer, which would repeat the alert or connect step after recreation.
        loginViewModel.results().observe(viewLifecycleOwner, Observer<LoginViewModel.Result?> { result ->
            when (result) {
                is LoginViewModel.Result.FacebookLoginError -> {
                    result.error?.let { t ->
                        showFragmentErrorAlert(t, getString(R.string.error_message_facebook_login))
                    }
                    loginViewModel.results().value = null
                }
                is LoginViewModel.Result.FacebookLoginToFacebookSuccessResult -> {
                    // The Facebook login succeeded; connectToGoldstar follows, and its success
                    // comes back as FacebookConnectToGoldstarSuccessResult.
                    activity?.let {
                        loginViewModel.connectToGoldstar(it)
                        loginViewModel.results().value = null
                    }
                }
                is LoginViewModel.Result.FacebookConnectToGoldstarSuccessResult -> {
                    Toast.makeText(activity, R.string.facebook_connect_successful, Toast.LENGTH_SHORT).show()
                    // The cached user is marked as connected, and the connect prompt item is
                    // removed from the feed.
                    repository.getCurrentUser()?.let {
                        it.connectedToFacebook = true
                    }
                    feedView.removeFacebookConnectItem()
                    loginViewModel.results().value = null
                }
                else -> {}
            }
        })

        if (isSw600Dp(activity)) {
            // Each recycler view gets a synchronized touch listener, and the feed view installs
            // both.
            suggestionTouchListener = SynchronizedOnItemTouchListener(view?.findViewById<FixedRecyclerView>(R.id.suggestionRecyclerView)?.recyclerView)
            feedTouchListener = SynchronizedOnItemTouchListener(view?.findViewById<FixedRecyclerView>(R.id.feedRecyclerView)?.recyclerView)
            feedView.addTouchListeners(suggestionTouchListener, feedTouchListener)

            view?.findViewById<TextView>(R.id.cta)?.setText(R.string.view_my_likes)
            view?.findViewById<TextView>(R.id.cta)?.setOnClickListener {
                likesView.showMyStars()
            }
            view?.findViewById<TextView>(R.id.cta)?.setCompoundDrawablesRelativeWithIntrinsicBounds(activity.getTintedDrawable(R.drawable.ic_settings, getColor(R.color.goldstar_blue)), null, null, null)
            // True only when no tablet articles were loaded before this view was created.
            initialLoad = articleViewModel.tabletArticles.value == null
            // The fragment observes both streams, and onChanged tells them apart by the Result
            // subtype.
            articleViewModel.suggestedModule.observe(this, this)
            articleViewModel.tabletArticles.observe(this, this)

            // restore state
            if (savedInstanceState != null) {
                // post defers the scroll until the view's message queue runs it. getInt returns 0
                // for a missing key, and only a position above 0 collapses the app bar.
                view?.findViewById<FixedRecyclerView>(R.id.feedRecyclerView)?.post {
                    val lastIndex = savedInstanceState.getInt(tabletFeedLastItemKey)
                    view?.findViewById<FixedRecyclerView>(R.id.feedRecyclerView)?.recyclerView?.scrollToPosition(lastIndex)
                    if (lastIndex > 0) {
                        view?.findViewById<AppBarLayout>(R.id.feedAppBarLayout)?.setExpanded(false)
                    }
                }

                view?.findViewById<FixedRecyclerView>(R.id.suggestionRecyclerView)?.post {
                    val lastIndex = savedInstanceState.getInt(suggestionsLastItemKey)
                    view?.findViewById<FixedRecyclerView>(R.id.suggestionRecyclerView)?.recyclerView?.scrollToPosition(lastIndex)
                }
            }
            // no saved state: show the current values right away
            else {
                // Either value may be null, which onChanged ignores.
                onChanged(articleViewModel.suggestedModule.value)
                onChanged(articleViewModel.tabletArticles.value)
            }
        } else {
            initialLoad = articleViewModel.phoneArticles.value == null
            articleViewModel.phoneArticles.observe(this, this)
            // A null value falls through to the empty branch of onChanged.
            if (savedInstanceState == null) {
                onChanged(articleViewModel.phoneArticles.value)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        (view?.findViewById<FixedRecyclerView>(R.id.feedRecyclerView)?.recyclerView?.layoutManager as? LinearLayoutManager)?.let {
            val lastIndex = it.findFirstVisibleItemPosition()
            outState.putInt(tabletFeedLastItemKey, lastIndex)
        }
        (view?.findViewById<FixedRecyclerView>(R.id.suggestionRecyclerView)?.recyclerView?.layoutManager as? LinearLayoutManager)?.let {
            val lastIndex = it.findFirstVisibleItemPosition()
            outState.putInt(suggestionsLastItemKey, lastIndex)
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // On phones both arguments are null.
        feedView.removeTouchListeners(suggestionTouchListener, feedTouchListener)
    }

    /**
     * Called through BottomNavigationFragment; it scrolls the feed to the top.
     */
    override fun resetView() {
        feedView.scrollToTop()
    }

    /**
     * The feed scrolls to the top and shows loading before new articles are requested, with true
     * passed to loadUpdates.
     */
    fun refreshFeed() {
        resetView()
        feedView.showLoading()
        articleViewModel.loadUpdates(true)
    }

    override fun onChanged(result: Result?) {
        when (result) {
            is Result.PhoneArticleSuccess -> {
                feedView.hideProgress()
                // Trace for a first phone load into an empty feed: initialLoad is true, so the
                // full list is shown with refresh true and initialLoad becomes false. A later
                // success into an empty feed gets refresh false even when freshStart is true. In a
                // non-empty feed, freshStart true shows the full list with refresh, and otherwise
                // only the difference is added.
                if (feedView.isEmpty() || result.freshStart) {
                    var refresh = result.freshStart
                    // an empty feed refreshes only on the first load after creation
                    if (feedView.isEmpty()) {
                        refresh = initialLoad
                        initialLoad = false
                    }
                    feedView.showUpdates(result.fullList, refresh, likesView)
                } else {
                    feedView.showUpdates(result.difference, false, likesView)
                }
            }
            is Result.TabletArticleSuccess -> {
                feedView.hideProgress()
                // The scroll position is set from the view model's totalEntries before the new
                // items are shown.
                feedView.setScrollPosition(articleViewModel.totalEntries)
                if (feedView.isEmpty() || result.freshStart) {
                    feedView.showUpdates(result.fullList, result.freshStart, likesView)
                } else {
                    feedView.showUpdates(result.difference, false, likesView)
                }
            }
            is Result.SuggestedModuleSuccess -> {
                feedView.hideProgress()
                // Suggestions are always shown as a complete list, with true passed as the refresh
                // flag.
                feedView.showUpdates(result.items, true, likesView)
            }
            is Result.Error -> {
                // An error is shown only when the feed has nothing to display; a feed with items
                // keeps them and shows no error.
                if (feedView.isEmpty()) {
                    showFeedError(null, getString(R.string.error_feed))
                    feedView.hideMoreProgress()
                }
            }
            else -> {}
        }
    }

    /**
     * The empty view and an alert replace the content, and both the loading view and the
     * pull-to-refresh spinner are stopped.
     */
    fun showFeedError(e: Throwable?, errorMsg: String?) {
        feedView.showEmptyView()
        showFragmentErrorAlert(e, errorMsg, false, null)
        hideLoadingView()
        feedView.setRefreshing(false)
    }

    /**
     * Returns an empty list when there is no toolbar.
     */
    override fun getNavigationViews(): List<View> = listOfNotNull(toolbar)
}
