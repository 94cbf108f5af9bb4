/*
 * Hosts four MyStarsFragment pages in a ViewPager that is linked to a TabLayout. Position 0 shows
 * every like, and positions 1 to 3 filter to events, venues and categories. The pager adapter
 * builds each page from its position, and refreshAdjacentPages reaches the neighbouring pages
 * through that adapter's getFragment, so an unlike in one tab reloads the tabs beside it. The back
 * arrow calls the activity's back press, and each resume logs a screen view.
 */
package com.garlenex.ui.likes

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.garlenex.GoldstarApplication
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.model.rest.Starrable
import com.garlenex.ui.adapter.ObtainableFragmentPagerAdapter
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.google.android.material.tabs.TabLayout

class MyStarsTabbedFragment : GoldstarBaseFragment(layoutRes = R.layout.fragment_my_stars_tabbed) {
  /**
   * This is always true, so isLightStatusBar always returns true.
   */
  private val statusBarIgnored = true

  companion object {
    /**
     * These constants are pager positions. Position 0 has no constant and is the All tab.
     */
    val TAB_EVENTS = 1
    val TAB_VENUES = 2
    val TAB_CATEGORIES = 3
    fun newInstance(): MyStarsTabbedFragment = MyStarsTabbedFragment()
  }

  init {
    retainInstance = false
  }

  override val isLightStatusBar: Boolean
    get() = statusBarIgnored

  fun navigateBack() {
    activity?.onBackPressed()
  }

  /**
   * Only the pages directly before and after the current one reload. For example, on page 1 of 4,
   * last is 3, so pages 0 and 2 refresh and page 3 does not. Pages that getFragment does not
   * return as a MyStarsFragment are skipped.
   */
  fun refreshAdjacentPages() {
    val pager = view?.findViewById<ViewPager>(R.id.pager)
    if (pager != null) {
      pager.currentItem.let { current ->
        if (current != 0) {
          ((pager.adapter as? StarTypePagerAdapter)?.getFragment(current - 1) as? MyStarsFragment)?.refreshStars()
        }
        // With no adapter, the count is 0 and last is -1.
        val last = (pager.adapter?.count ?: 0) - 1
        if (current != last) {
          ((pager.adapter as? StarTypePagerAdapter)?.getFragment(current + 1) as? MyStarsFragment)?.refreshStars()
        }
      }
    }
  }

  override fun onResume() {
    super.onResume()

    analytics.trackScreenView(activity, Analytics.myStarsScreen)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    view.findViewById<ImageView>(R.id.backImageView)?.apply {
      setOnClickListener { navigateBack() }
    }

    view.findViewById<ViewPager>(R.id.pager)?.apply {
      // childFragmentManager makes each page a child of this fragment, which lets a page reach
      // refreshAdjacentPages through its parentFragment.
      adapter = StarTypePagerAdapter(childFragmentManager)
    }
    view.findViewById<TabLayout>(R.id.tabLayout)?.apply {
      setupWithViewPager(view.findViewById(R.id.pager))
    }
  }

  class StarTypePagerAdapter(fm: FragmentManager)
    : ObtainableFragmentPagerAdapter(fm) {
    private val app: GoldstarApplication = GoldstarApplication.app

    /**
     * Any other position, including 0, gives a null type, which shows all likes.
     */
    override fun getItem(position: Int): Fragment =

      MyStarsFragment.newInstance(
        when {
          position == TAB_EVENTS -> Starrable.eventType
          position == TAB_VENUES -> Starrable.venueType
          position == TAB_CATEGORIES -> Starrable.categoryType
          else -> null
        }
      )

    override fun getPageTitle(position: Int): CharSequence =
      when {
        position == TAB_EVENTS -> app.getString(R.string.events)
        position == TAB_VENUES -> app.getString(R.string.venues)
        position == TAB_CATEGORIES -> app.getString(R.string.categories)
        else -> app.getString(R.string.all)
      }

    /**
     * This must cover the tab constants plus position 0, that is positions 0 to 3.
     */
    override fun getCount(): Int = 4
  }

}
