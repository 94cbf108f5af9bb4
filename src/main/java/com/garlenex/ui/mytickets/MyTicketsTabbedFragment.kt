/*
 * Hosts the tickets screen as three swipeable tabs, each a MyTicketsFragment for one ticket type.
 * onViewCreated names the header and tabs for shared-element transitions, shows the activity's
 * bottom navigation, and attaches a TicketViewPager to the ViewPager and TabLayout. As a
 * BottomNavigationFragment it exposes the tabs and header as navigation views and, on resetView,
 * scrolls the visible page to the top. newInstance sets fade, slide and bounds transitions on
 * Lollipop and later.
 */
package com.garlenex.ui.mytickets

import android.os.Build
import android.os.Bundle
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.TransitionSet
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.core.view.ViewCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import android.view.View
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager

import com.garlenex.R
import com.garlenex.ui.MainActivity
import com.garlenex.ui.adapter.ObtainableFragmentPagerAdapter
import com.garlenex.ui.custom.transition.SlightSlideTransition
import com.garlenex.ui.fragment.BottomNavigationFragment
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.google.android.material.tabs.TabLayout

class MyTicketsTabbedFragment : GoldstarBaseFragment(R.layout.fragment_my_tickets_tabbed), BottomNavigationFragment {

    /**
     * Looked up on each access; null whenever the fragment has no view.
     */
    private val header: FrameLayout? get() = view?.findViewById(R.id.header)
    private val tabs: TabLayout? get() = view?.findViewById(R.id.tabs)
    private val viewPager: ViewPager? get() = view?.findViewById(R.id.viewPager)

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        // The names let these views take part in the shared-element enter transition set in
        // newInstance.
        header?.let { ViewCompat.setTransitionName(it, "header") }
        tabs?.let { ViewCompat.setTransitionName(it, "tabs") }

        (activity as MainActivity).showBottomNavigation()

        // Pages live in the child fragment manager, so each page's parent is this fragment rather
        // than a ProfileFragment, and every page runs standalone.
        viewPager?.adapter = TicketViewPager(childFragmentManager)
        // Tab titles come from the adapter's getPageTitle.
        tabs?.setupWithViewPager(viewPager)
    }

    override fun resetView() {
        getCurrentFragment()?.scrollToTop()
    }

    override fun getNavigationViews(): List<View> {
        // Null views are dropped, so the list is empty when there is no view.
        return listOfNotNull(tabs, header)
    }

    /**
     * Returns the page fragment currently shown, if it is a [MyTicketsFragment].
     */
    fun getCurrentFragment(): MyTicketsFragment? {
        // Falls back to position 0 when there is no pager.
        val position = viewPager?.currentItem ?: 0
        return (viewPager?.adapter as? ObtainableFragmentPagerAdapter)?.getFragment(position) as? MyTicketsFragment
    }

    /**
     * In MyTickets, we can get at past purchases, upcoming purchases,
     * and current holds.
     */
    inner class TicketViewPager(fm: FragmentManager) : ObtainableFragmentPagerAdapter(fm) {

        override fun getCount(): Int {
            // Positions 0 to 2 index ticket_categories, so that array needs at least three
            // entries.
            return 3; //upcoming_purchases, past_purchases, holds
        }

        fun getCategoryTitle(position: Int): String {
            return resources.getStringArray(R.array.ticket_categories)[position]
        }

        override fun getPageTitle(position: Int): CharSequence {
            return getCategoryTitle(position)
        }

        /**
         * This order decides which title belongs to which page; any position above 1 yields HOLDS.
         */
        override fun getItem(position: Int): Fragment {
            val type: Type = when (position) {
                0 -> TicketsViewModel.Type.UPCOMING_PURCHASES
                1 -> TicketsViewModel.Type.PAST_PURCHASES
                else -> TicketsViewModel.Type.HOLDS
            }
            // No user is passed, so past purchases get false for the adapter's user flag.
            return MyTicketsFragment.newInstance(null, type)
        }
    }

    companion object {
        fun newInstance(): MyTicketsTabbedFragment {
            return MyTicketsTabbedFragment().apply {
                arguments = Bundle()
                // Below Lollipop the fragment opens with no custom transitions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    enterTransition = TransitionSet().apply {
                        addTransition(Fade())
                        addTransition(SlightSlideTransition())
                        // Only the list and foreground views fade and slide in.
                        addTarget(R.id.recyclerView)
                        addTarget(R.id.foreground)
                    }
                    sharedElementEnterTransition = ChangeBounds().apply {
                        interpolator = FastOutSlowInInterpolator()
                    }
                }
            }
        }
    }
}

/**
 * Lets this file refer to Type without naming TicketsViewModel each time.
 */
private typealias Type = TicketsViewModel.Type
