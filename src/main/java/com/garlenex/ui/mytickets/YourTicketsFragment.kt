/*
 * Shows the user's ticket purchases in two tabs, upcoming and past, through a ViewPager whose
 * adapter creates one child list fragment per page. A ticket view model scoped to the hosting
 * activity supplies counts that rewrite the tab titles. An account view model makes the profile
 * image open profile editing once a user arrives. Tab fonts are swapped on each page selection and
 * once after layout, so the current tab stands out. Ticket data is loaded on creation and again
 * when the view is built if the model is empty, and the first child list is reloaded on each
 * resume.
 */
package com.garlenex.ui.mytickets

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.FontRes
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.app
import com.garlenex.repository
import com.garlenex.model.rest.bean.Purchase
import com.garlenex.ui.adapter.ObtainableFragmentPagerAdapter
import com.garlenex.ui.detail.ticket.MobileTicketHelper
import com.garlenex.ui.detail.ticket.TicketFragment
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.ui.profile.AccountViewModel
import com.garlenex.ui.profile.AccountViewModelFactory
import com.garlenex.ui.profile.EditProfileFragment
import com.garlenex.util.applyBottomInsets
import com.garlenex.util.commitFragment
import com.garlenex.util.getColor
import com.garlenex.util.showDialogFragment
import com.google.android.material.tabs.TabLayout

class YourTicketsFragment : GoldstarBaseFragment(R.layout.fragment_your_tickets) {
    override val isLightStatusBar: Boolean = true
    override val isDelegatingToChildren: Boolean
        get() = pendingRefresh

    /**
     * Scoped to the activity, so any fragment in the same activity asking for TicketsViewModel
     * gets this same instance and its loaded data.
     */
    private val viewModel by viewModels<TicketsViewModel>(
        ownerProducer = { requireActivity() },
        factoryProducer = { TicketsViewModelFactory(app, repository) }
    )

    val accountViewModel by viewModels<AccountViewModel>(
        ownerProducer = { requireActivity() },
        factoryProducer = { AccountViewModelFactory(repository) }
    )

    init {
        // Keeps the fragment from being retained across configuration changes, so a new instance
        // runs onCreate and loads again.
        retainInstance = false
    }

    private var pendingRefresh: Boolean = false

    private fun highlightSelectedTab() {
        val viewPager: ViewPager? = view?.findViewById(R.id.view_pager)
        // Falls back to 0, the pager's first page, when the view or pager is missing.
        val selectedTabIndex = viewPager?.currentItem ?: 0
        // selected tab font
        setTabTypeface(selectedTabIndex, 2131296257)
    }

    /**
     * Only the first TextView child of the tab view gets the font, and then the loop stops. It
     * returns silently when the view, tab layout or tab is missing; for example, index 5 with two
     * tabs gives null from getTabAt.
     */
    fun setTabTypeface(tabIndex: Int, @FontRes fontResId: Int) {
        val tabs: TabLayout? = view?.findViewById(R.id.tab_layout)
        val tab = tabs?.getTabAt(tabIndex)
        val viewTab = tab?.view
        if (viewTab == null) return
        val viewChildCount = viewTab.childCount
        for (i in 0 until viewChildCount) {
            val child = viewTab.getChildAt(i)
            if (child is TextView) {
                child.typeface = ResourcesCompat.getFont(child.context, fontResId)
                return
            }
        }
    }

    inner class TicketPagerAdapter constructor(fm: FragmentManager) : ObtainableFragmentPagerAdapter(fm) {
        private operator fun get(position: Int) : YourTicketsChildFragment.Type {
            // Position 0 maps to UPCOMING and every other position to PAST. With getCount of 2,
            // only 0 and 1 occur.
            return if(position == 0) { YourTicketsChildFragment.Type.UPCOMING }  else { YourTicketsChildFragment.Type.PAST }
        }

        override fun getPageTitle(position: Int): CharSequence {
            // Titles start with a count of 0, and the count observers in onViewCreated replace
            // them.
            return if(position == 0) {
                getString(R.string.number_upcoming, 0)
            } else {
                getString(R.string.number_attended, 0)
            }
        }

        override fun getCount(): Int = 2

        override fun getItem(position: Int): Fragment {
            return YourTicketsChildFragment.newInstance(get(position))
        }
    }

    fun showTicketDetail(purchase: Purchase, tickets: Boolean) {
        parentFragmentManager.showDialogFragment(activity, TicketFragment.newInstance(purchase.id, purchase.selfLink, tickets))
    }

    fun showMobileTicket(purchase: Purchase) {
        MobileTicketHelper.handleViewingTicket(
            this,
            purchase, "",
            false,
            true,
            false,
            parentFragmentManager,
            this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs once per fragment instance, before any view exists.
        viewModel.refresh()
    }

    override fun onResume() {
        super.onResume()

        // refresh the first ticket list child fragment
        val childListLoader: YourTicketsChildFragment? =
            childFragmentManager.fragments.filterIsInstance<YourTicketsChildFragment>().firstOrNull()
        // Only the first child found is reloaded. When no child exists yet, firstOrNull gives null
        // and nothing happens.
        childListLoader?.refresh()

        analytics.trackScreenView(
            activity,
            Analytics.myTicketsScreen
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If user is null, no observer is registered. The click and tint are applied only when a
        // non-null user value arrives.
        accountViewModel.user?.observe(viewLifecycleOwner, Observer { user ->
        if(user != null) {
            val photo = requireView().findViewById<ImageView>(R.id.profile_image)
            photo?.setOnClickListener {
                parentFragmentManager.commitFragment(EditProfileFragment())
            }
            photo?.setColorFilter(getColor(R.color.legacyHeaderBlue),PorterDuff.Mode.MULTIPLY)
        }
        })
        view.applyBottomInsets()

        val viewPager: ViewPager? = requireView().findViewById(R.id.view_pager)
        viewPager?.addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Every tab is first reset to the unselected font, then the chosen one is set, so one
            // tab holds the selected font. Moving to position 1 gives tab 0 the unselected font.
            override fun onPageSelected(position: Int) {
                val tabs: TabLayout? = this@YourTicketsFragment.view?.findViewById(R.id.tab_layout)
                val numberofTabs = tabs?.tabCount ?: 0
                // unselected tab font
                for (index in 0 until numberofTabs) {
                    setTabTypeface(index, 2131296256)
                }
                // selected tab font
                setTabTypeface(position, 2131296257)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
        // Using childFragmentManager makes the pages children of this fragment, which the lookup
        // in onResume relies on.
        viewPager?.adapter = TicketPagerAdapter(childFragmentManager)
        val tabs: TabLayout? = requireView().findViewById(R.id.tab_layout)
        // The tabs are built from the adapter's page titles, so this must follow the adapter
        // assignment.
        tabs?.setupWithViewPager(requireView().findViewById(R.id.view_pager))
        // apply the selected tab's font once the tabs are laid out
        tabs?.post { highlightSelectedTab() }

        viewModel.upcomingCount.observe(viewLifecycleOwner, Observer { unearnedTickets ->
            requireView().findViewById<TabLayout>(R.id.tab_layout)?.getTabAt(0)?.text = getString(R.string.number_upcoming, unearnedTickets)
        })

        viewModel.pastCount.observe(viewLifecycleOwner, Observer { earnedTickets ->
            requireView().findViewById<TabLayout>(R.id.tab_layout)?.getTabAt(1)?.text = getString(R.string.number_attended, earnedTickets)
        })

        // A second load happens only when the model holds no data.
        if (viewModel.isEmpty) { viewModel.refresh() }

        accountViewModel.refreshData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
