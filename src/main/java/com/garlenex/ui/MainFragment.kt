/*
 * Hosts a child fragment container whose first content is either the tickets screen or the login
 * screen, chosen by the `newInstance` argument. It then switches that container to home or
 * listings when the `ListingsViewModel` raises its show-listings event. Login, event detail and
 * tickets shortcuts are pushed onto the parent fragment manager rather than into the container. On
 * screens below sw600dp it locks the activity to portrait while the view exists and releases the
 * lock in `onDestroyView`. It also drives a status banner: `showStatus` makes it visible and a
 * close image hides it.
 */
package com.garlenex.ui

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.app
import com.garlenex.repository
import com.garlenex.analytics.Analytics
import com.garlenex.helper.DeepLinkHelper
import com.garlenex.model.rest.bean.Event
import com.garlenex.ui.detail.event.EventFragment
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.ui.listings.HomeFragment
import com.garlenex.ui.listings.ListingsFragment
import com.garlenex.ui.listings.ListingsViewModel
import com.garlenex.ui.listings.ListingsViewModelFactory
import com.garlenex.ui.listings.SearchFragment
import com.garlenex.ui.login.LoginParentFragment
import com.garlenex.ui.mytickets.YourTicketsFragment
import com.garlenex.ui.profile.AccountViewModel
import com.garlenex.ui.profile.AccountViewModelFactory
import com.garlenex.util.applyBottomInsets
import com.garlenex.util.commitFragment
import com.garlenex.util.isSw600Dp
import com.garlenex.util.setIgnoreInsets
import com.garlenex.util.showDialogFragment

class MainFragment : GoldstarBaseFragment(R.layout.fragment_main) {

    /**
     * Scoped to this fragment (the default owner of `viewModels`), so each `MainFragment` gets its
     * own listings model built by the factory from app, repository and analytics.
     */
    private val listingsViewModelLazy: Lazy<ListingsViewModel> = viewModels {
        ListingsViewModelFactory(app, repository, analytics)
    }

    /**
     * Scoped to the hosting activity through `ownerProducer`, so other fragments asking with the
     * same activity as owner receive the same instance.
     */
    private val accountViewModelLazy: Lazy<AccountViewModel> = viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { AccountViewModelFactory(repository) }
    )

    /**
     * Set to true on the first `onResume` and never cleared in this class, so `isDismissalAllowed`
     * stays true from then on.
     */
    private var resumed = false

    private val navigationBarEnabled = true

    override val isDelegatingToChildren get() = navigationBarEnabled

    override val isDismissalAllowed get() = resumed

    val listingsViewModel get() = listingsViewModelLazy.value

    init {
        retainInstance = false
        enterTransition = Fade()
    }

    /**
     * Posting defers the work until the view's message queue runs. If the view is null (not yet
     * created or already destroyed), nothing is scheduled and the link is dropped.
     */
    fun scheduleYourTickets(promoLink: String?) {
        view?.post { openYourTickets(promoLink) }
    }

    /**
     * Acts only when the link is a my-tickets link and the user is logged in; in any other case it
     * does nothing.
     */
    private fun openYourTickets(promoLink: String?) {
        if (DeepLinkHelper.isMyTicketsLink(promoLink) && repository.isLoggedIn) {
            analytics.trackPageView(Analytics.myTicketsShortcutUsedEvent)
            parentFragmentManager.commitFragment(YourTicketsFragment())
        }
    }

    /**
     * Both checks read whichever fragment currently occupies `containerId` in the child manager,
     * and both are false while the container is empty.
     */
    val isHomeShown get() = childFragmentManager.findFragmentById(containerId) is HomeFragment

    val isListingsShown get() = childFragmentManager.findFragmentById(containerId) is ListingsFragment

    fun showLogin() {
        LoginParentFragment.newInstance().addToParentManager(parentFragmentManager)
    }

    fun showEvent(event: Event) {
        parentFragmentManager.showDialogFragment(context, EventFragment.newInstance(event.selfLink, event.id))
    }

    /**
     * Undoes the portrait lock applied in `onViewCreated`; sw600dp screens were never locked, so
     * they are left untouched.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (!isSw600Dp(context)) {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

    override fun onResume() {
        super.onResume()
        resumed = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (!isSw600Dp(context)) {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        view.findViewById<FragmentContainerView>(R.id.A0)?.setIgnoreInsets()

        // The event is treated as one-shot. LiveData replays its last value to a new observer, so
        // resetting it to false stops a recreated view from switching screens again. The reset
        // itself re-fires this observer, but the `true` check ignores it.
        listingsViewModel.showListingsEvent?.observe(viewLifecycleOwner, {
            if (it == true) {
                showHomeOrListings()
                listingsViewModel.showListingsEvent.value = false
            }
        })

        // Only a fresh, empty container gets initial content. After recreation the restored child
        // fragment already fills it, so adding again would stack a duplicate. `requireArguments`
        // throws unless the fragment was built with `newInstance`.
        if (childFragmentManager.findFragmentById(containerId) == null) {
            if (requireArguments().getBoolean(showYourTicketsArg)) {
                childFragmentManager.beginTransaction().apply {
                    setReorderingAllowed(true)
                    add(containerId, YourTicketsFragment())
                    commit()
                }
            } else {
                childFragmentManager.beginTransaction().apply {
                    setReorderingAllowed(true)
                    add(containerId, LoginParentFragment.newInstance())
                    commit()
                }
            }
        }

        (activity as? MainActivity)?.apply {
            // The flag is cleared before popping so that it is honoured only once. Popping with a
            // null name and `POP_BACK_STACK_INCLUSIVE` removes every child back-stack entry,
            // leaving the container on its base fragment.
            if (isPendingNavigation) {
                isPendingNavigation = false
                childFragmentManager.popBackStack(
                    null,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                )
            }
        }

        // Tapping the close image only hides the banner; the next `showStatus` call makes it
        // visible again.
        view.findViewById<ImageView>(R.id.t0)?.setOnClickListener {
            view.findViewById<ConstraintLayout>(R.id.B1)?.visibility = View.GONE
        }

        view.findViewById<ConstraintLayout>(R.id.B1)?.applyBottomInsets()
    }

    /**
     * There are three cases. If listings are already shown, nothing happens. If home is shown,
     * `HomeFragment` is asked to open listings itself. Otherwise a new `ListingsFragment` that
     * fades in is committed into the container.
     */
    fun showHomeOrListings() {
        if (!isListingsShown) {
            if (isHomeShown) {
                childFragmentManager.findFragmentById(containerId).run {
                    this as? HomeFragment
                }?.run {
                    openListings()
                }
            } else {
                val fragment = ListingsFragment().apply {
                    enterTransition = Fade().excludeTarget(2131361943, true)
                }
                childFragmentManager.commitFragment(fragment, containerId)
            }
        }
    }

    /**
     * When connected is true, the title is hidden, the icon is made invisible and the subtitle
     * shows `message`. When connected is false, the title and icon are shown, both texts are set
     * from disconnected strings and `message` is ignored.
     */
    fun showStatus(connected: Boolean, message: String) {
        view?.findViewById<ConstraintLayout>(R.id.B1)?.visibility = View.VISIBLE

        view?.findViewById<TextView>(R.id.L3)?.visibility = if (!connected) View.VISIBLE else View.GONE

        view?.findViewById<ImageView>(R.id.H3)?.apply {
            // `INVISIBLE` keeps the icon's space in the layout, whereas `GONE` on the title
            // removes its space.
            visibility = if (connected) View.INVISIBLE else View.VISIBLE
        }
        if (connected) {
            view?.findViewById<TextView>(R.id.K3)?.apply {
                text = message
            }
        } else {
            view?.findViewById<TextView>(R.id.L3)?.apply {
                text = resources.getString(R.string.disconnected_title)
            }
            view?.findViewById<TextView>(R.id.K3)?.apply {
                text = resources.getString(R.string.disconnected_mode_subtitle)
            }
        }
    }

    /**
     * Search opens with a 300 ms `ChangeBounds` shared-element animation. `targetFragment` is
     * attached with request code 0 so search can report back to it. A null `sharedElement` is
     * still wrapped in the shared-views list.
     */
    fun openSearch(targetFragment: Fragment?, sharedElement: View?) {
        val fragment = SearchFragment().apply {
            sharedElementEnterTransition = ChangeBounds()
                .setDuration(300L)
                .setInterpolator(FastOutSlowInInterpolator())
            setTargetFragment(targetFragment, 0)
        }
        childFragmentManager.commitFragment(
            fragment,
            containerId,
            true,
            reorderingAllowed = true,
            sharedViews = listOf(sharedElement)
        )
    }

    companion object {

        /**
         * Every child lookup and commit in this class goes through this one container id.
         */
        val containerId = R.id.container
        private val showYourTicketsArg = "showYourTickets"

        /**
         * This is the only shown way to set the tickets argument that `onViewCreated` requires.
         */
        fun newInstance(showYourTickets: Boolean): MainFragment {
            val fragment = MainFragment()
            val arguments = Bundle()
            arguments.putBoolean(showYourTicketsArg, showYourTickets)
            fragment.arguments = arguments
            return fragment
        }

    }
}
