/*
 * Runs the home screen: it picks a random background, fills a list of content sections from an
 * activity-scoped home view model, shows the listing count from a parent-scoped listings view
 * model, and sends taps to the account, login, search, event, section and listings screens. Scroll
 * positions and MotionLayout progress are saved in onPause and put back when the view and adapter
 * are rebuilt. Header heights are set only after the search bar is laid out, and the postponed
 * enter transition starts after that. If setPendingNotify(true) was called before the view was
 * created, showHomeOrListings follows one second later.
 */
package com.garlenex.ui.listings

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.ChangeTransform
import androidx.transition.Fade
import androidx.transition.TransitionSet
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.analytics.SegmentHelper
import com.garlenex.app
import com.garlenex.repository
import com.garlenex.ui.MainActivity
import com.garlenex.ui.MainFragment
import com.garlenex.ui.custom.pulltorefresh.LottieSwipeRefreshLayout
import com.garlenex.ui.custom.transition.SlightSlideTransition
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.ui.profile.AccountFragment
import com.garlenex.util.applyTopInsets
import com.garlenex.util.commitFragment
import com.garlenex.util.dpToPx
import com.garlenex.util.getColor
import com.google.android.material.card.MaterialCardView
import kotlin.random.Random
import kotlinx.coroutines.launch

class HomeFragment : GoldstarBaseFragment(R.layout.fragment_home) {

    /**
     * Scoped to the parent fragment, so every fragment asking that parent for this type shares one
     * instance; requireParentFragment throws if this fragment has no parent.
     */
    val listingsViewModel: ListingsViewModel by viewModels({ requireParentFragment() }) {
        ListingsViewModelFactory(app, repository, analytics)
    }

    /**
     * Scoped to the activity, so loaded sections outlive this fragment's view, which lets
     * needsLoad skip a reload when the view is rebuilt.
     */
    val homeViewModel: HomeViewModel by viewModels({ requireActivity() }) {
        HomeViewModelFactory(repository)
    }

    override val isDismissalAllowed get() = false

    /**
     * Null until the first pause; the next HomeAdapter built from sections starts from a copy of
     * this map.
     */
    private var savedAdapterState: Map<String, Int>? = null

    /**
     * MotionLayout progress runs from 0f at the start constraint set to 1f at the end one;
     * openListings checks for exactly 1f.
     */
    private var savedLayoutProgress = 0f

    /**
     * Written by the insets listener and read when the end constraint set is sized; it stays 0 if
     * no insets were sent before that post runs.
     */
    private var statusBarHeight = 0

    /**
     * Compared with the repository on each resume to detect a login or logout that happened while
     * this screen was not resumed.
     */
    private var wasLoggedIn = false

    /**
     * Read when the view is created: it defers the showHomeOrListings call and stops the filters
     * from being cleared.
     */
    private var pendingNotify = false

    private var backgroundResId = 0

    /**
     * Runs once per instance, so the background stays the same when this instance's view is
     * rebuilt.
     */
    init {
        pickRandomImage()
    }

    fun pickRandomImage() {
        val ids = listOf(
            R.drawable.home_bg_1,
            R.drawable.home_bg_2,
            R.drawable.home_bg_3,
            R.drawable.home_bg_4
        )
        // nextInt(4) returns 0 to 3 with equal odds, one per drawable.
        backgroundResId = ids[Random.nextInt(ids.size)]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wasLoggedIn = repository.isLoggedIn
    }

    override fun onPause() {
        super.onPause()
        // If the view or a HomeAdapter is missing, this stores null and the positions saved
        // earlier are lost.
        savedAdapterState = (view?.findViewById<RecyclerView>(R.id.sectionsRecyclerView)?.adapter as? HomeAdapter)?.captureScrollPositions()
        savedLayoutProgress = view?.findViewById<MotionLayout>(R.id.rootLayout)?.progress ?: 0f
    }

    override fun onResume() {
        super.onResume()

        // Example: the user signs in elsewhere while this screen is paused, so false differs from
        // true and the sections are reloaded with force.
        if (wasLoggedIn != repository.isLoggedIn) {
            refreshData(true)
            wasLoggedIn = repository.isLoggedIn
            if (!repository.isLoggedIn) {
                // Runs only when the change was a sign-out.
                logout(false)
            }
        }

        analytics.trackScreenView(activity, Analytics.homeScreen)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.window?.setBackgroundDrawable(ColorDrawable(getColor(R.color.primary)))

        // Must be matched by startPostponedEnterTransition further down, or the screen's entry
        // animation never starts.
        postponeEnterTransition()

        val background = view.findViewById<ImageView>(R.id.imageView)
        background?.setImageResource(backgroundResId)

        view.findViewById<ImageView>(R.id.logo)?.setOnClickListener {
            if (repository.isLoggedIn) {
                activity?.supportFragmentManager?.commitFragment(AccountFragment())
            } else {
                (parentFragment as? MainFragment)?.showLogin()
            }
        }

        view.findViewById<Button>(R.id.resultCount)?.setOnClickListener {
            openListings()
        }

        view.fitsSystemWindows = true
        // Returns the insets unconsumed, so child views still receive them.
        view.setOnApplyWindowInsetsListener { _, insets ->
            statusBarHeight = insets.systemWindowInsetTop

            val bottomInset = insets.systemWindowInsetBottom

            insets
        }

        view.findViewById<View>(R.id.headerText)?.applyTopInsets()
        view.findViewById<View>(R.id.logo)?.applyTopInsets()

        view.findViewById<MotionLayout>(R.id.rootLayout)?.setProgress(savedLayoutProgress)

        val recyclerView = view.findViewById<RecyclerView>(R.id.sectionsRecyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(context)

        // The exit fade is set when the tap happens and excludes the search bar;
        // onChildFragmentDestroyed clears it once search is gone.
        requireView().findViewById<MaterialCardView>(R.id.searchBar)?.setOnClickListener { v ->
            exitTransition = Fade()
                .excludeTarget(requireView().findViewById<MaterialCardView>(R.id.searchBar), true)
                .setInterpolator(FastOutSlowInInterpolator())

            (parentFragment as? MainFragment)?.openSearch(this@HomeFragment, v)
        }

        // Size the collapsed and expanded header states once the search bar has been laid out
        requireView().findViewById<MaterialCardView>(R.id.searchBar)?.post {
            // The collapsed header height is half the laid-out search bar height, e.g. 112 px
            // gives 56 px.
            this@HomeFragment.view?.findViewById<MotionLayout>(R.id.rootLayout)
                ?.getConstraintSet(R.id.start)?.apply {
                    constrainHeight(R.id.searchBar, (this@HomeFragment.view?.findViewById<MaterialCardView>(R.id.searchBar)?.height ?: 0) / 2)
                    applyTo(this@HomeFragment.view?.findViewById<MotionLayout>(R.id.rootLayout))
                }

            this@HomeFragment.view?.findViewById<MotionLayout>(R.id.rootLayout)
                ?.getConstraintSet(R.id.end)?.apply {
                    // The expanded logo area is the bar height plus 32 dp plus the status bar,
                    // e.g. 112 + 96 (at 3x density) + 72 = 280 px; if the view is gone it falls
                    // back to WRAP_CONTENT.
                    constrainHeight(R.id.logo, this@HomeFragment.view?.findViewById<MaterialCardView>(R.id.searchBar)?.let { it.height + dpToPx(32) + statusBarHeight } ?: ViewGroup.LayoutParams.WRAP_CONTENT)
                    applyTo(this@HomeFragment.view?.findViewById<MotionLayout>(R.id.rootLayout))
                }

            // A second post waits for the applied constraint sets to be laid out before the
            // deferred transition starts.
            this@HomeFragment.view?.findViewById<MotionLayout>(R.id.rootLayout)?.post {
                startPostponedEnterTransition()

                if (pendingNotify) {
                    pendingNotify = false
                    // Uses the view from onViewCreated, so the call is still posted on it one
                    // second later.
                    view.postDelayed({
                        (parentFragment as? MainFragment)?.showHomeOrListings()
                    }, 1000)
                }
            }
        }

        requireView().findViewById<LottieSwipeRefreshLayout>(R.id.swipeRefreshLayout)?.apply {
            setOnRefreshListener {
                // A pull refresh passes force false, leaving the view model to decide whether to
                // reload.
                requireView().findViewById<LottieSwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = true
                refreshData(false)
            }
        }

        // A null label is ignored, so the button keeps its earlier visibility and text.
        listingsViewModel.resultLabel?.observe(viewLifecycleOwner) { result ->
            result?.let {
                requireView().findViewById<Button>(R.id.resultCount)?.visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.resultCount)?.text = getString(R.string.x_listings_match_filters, it)
            }
        }

        homeViewModel.sections?.observe(viewLifecycleOwner) { sections ->

            sections?.let {
                requireView().findViewById<RecyclerView>(R.id.sectionsRecyclerView)?.apply {
                    // A new adapter is built on each emission, so saved scroll positions must be
                    // passed in every time.
                    adapter = HomeAdapter(sections, viewLifecycleOwner, homeViewModel, { event ->
                        (parentFragment as? MainFragment)?.showEvent(event)
                    }, { section ->
                        activity?.supportFragmentManager?.commitFragment(
                            HomeSectionFragment.newInstance(section.info.header, section.info.sectionType)
                        )
                    }, { promotion, index ->
                        viewLifecycleOwner.lifecycleScope.launch {
                            // Tracking runs in the view's lifecycle scope and is cancelled if the
                            // view is destroyed; the link is handled at once without waiting for
                            // it.
                            SegmentHelper().trackPromotionClicked(
                                promotion,
                                "HOME",
                                listingsViewModel.findTtgTerritory(),
                                index
                            )
                        }
                        (activity as? MainActivity)?.handleLink(promotion.ctaPath)
                    }).apply {
                        // Copied into a new mutable map so that changes made by the adapter do not
                        // alter savedAdapterState.
                        scrollPositions = (savedAdapterState ?: mapOf()).toMutableMap()
                    }
                }

                // Only a non-empty list stops the spinner; an empty result leaves it running.
                if (sections.isNotEmpty()) {
                    requireView().findViewById<LottieSwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                }
            }
        }

        // Skipped when the activity-scoped view model already holds content, for example after
        // returning from another screen.
        if (homeViewModel.needsLoad()) {
            refreshData(true)
        }

        // Filters are cleared each time the view is created, except when a pending notify will
        // show the home or listings screen.
        if (!pendingNotify) {
            listingsViewModel.clearFilters()
        }
    }

    fun refreshData(force: Boolean) {
        homeViewModel.loadContent(force)
    }

    /**
     * Only takes effect when called before onViewCreated, which is the point where the flag is
     * read.
     */
    fun setPendingNotify(pending: Boolean) {
        pendingNotify = pending
    }

    fun openListings() {
        val changeBounds = ChangeBounds()
        val changeTransform = ChangeTransform()

        // Targets views by transition name, so the matching views in ListingsFragment must use the
        // same names.
        val sharedElementTransitionSet = TransitionSet()
            .addTarget("searchBar")
            .addTarget("searchBarText")
            .addTransition(changeBounds)
            .addTransition(changeTransform)

        val searchBarTransitionSet = TransitionSet()
            .addTransition(sharedElementTransitionSet)
            .setInterpolator(FastOutSlowInInterpolator())
            .setDuration(350)

        val fragment = ListingsFragment().apply {
            // A fully collapsed header fades both screens; at any other progress the search bar
            // and result text move as shared elements.
            if (this@HomeFragment.requireView().findViewById<MotionLayout>(R.id.rootLayout)?.progress == 1f) {
                enterTransition = Fade()
                    .setDuration(350)
                    .setInterpolator(FastOutSlowInInterpolator())
                this@HomeFragment.exitTransition = Fade()
                    .setDuration(350)
                    .setInterpolator(FastOutSlowInInterpolator())
            } else {
                enterTransition = Fade()
                    .excludeTarget(R.id.contentLayout, true)
                    .setDuration(350)
                    .setInterpolator(FastOutSlowInInterpolator())
                sharedElementEnterTransition = searchBarTransitionSet

                // Background, search bar and result text are excluded so they stay in place while
                // the shared transition moves them.
                this@HomeFragment.exitTransition = TransitionSet()
                    .addTransition(Fade())
                    .addTransition(SlightSlideTransition(80))
                    .excludeTarget(this@HomeFragment.requireView().findViewById<View>(R.id.backgroundImage), true)
                    .excludeTarget(this@HomeFragment.requireView().findViewById<MaterialCardView>(R.id.searchBar), true)
                    .excludeTarget(this@HomeFragment.requireView().findViewById<TextView>(R.id.resultText), true)
                    .setDuration(350)
                    .setInterpolator(FastOutSlowInInterpolator())
            }
        }

        // The shared views passed here are the two views that the shared element transition
        // targets by name.
        parentFragmentManager.commitFragment(
            fragment,
            MainFragment.containerId,
            sharedViews = listOf(requireView().findViewById<MaterialCardView>(R.id.searchBar),
                requireView().findViewById<TextView>(R.id.resultText)))
    }

    /**
     * The search screen opened from here is gone: the exit transition set for it no longer
     * applies.
     */
    fun onChildFragmentDestroyed() {
        exitTransition = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
