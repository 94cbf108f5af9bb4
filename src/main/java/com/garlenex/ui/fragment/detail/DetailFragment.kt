/*
 * Base for detail-screen fragments: it sets slide transitions before creation, turns on the
 * options menu, and gives subclasses two calls into the hosting DetailActivity. One reports that
 * content has loaded and one animates it into view. Both calls do nothing when the host is not a
 * DetailActivity.
 */
package com.garlenex.ui.fragment.detail

import android.os.Build
import android.os.Bundle
import android.transition.Slide
import android.view.Gravity
import androidx.annotation.LayoutRes
import com.garlenex.ui.DetailActivity
import com.garlenex.ui.fragment.GoldstarBaseFragment

abstract class DetailFragment(@LayoutRes layoutRes: Int = 0) : GoldstarBaseFragment(layoutRes) {

    override fun onCreate(savedInstanceState: Bundle?) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Slide in from the side when stacked on another fragment, else from the bottom
            val backStackDepth = fragmentManager?.fragments?.size ?: 0
            enterTransition = if (backStackDepth > 1) Slide(Gravity.RIGHT) else Slide(Gravity.BOTTOM)
            exitTransition = Slide(Gravity.LEFT)
            reenterTransition = Slide(Gravity.LEFT)
            
            // With overlap off, the entering fragment's transition waits for the exiting one to
            // finish.
            allowEnterTransitionOverlap = false
            allowReturnTransitionOverlap = false
        }

        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)
    }

    fun onContentReady() {
        (activity as? DetailActivity)?.onContentLoaded()
    }

    protected fun showContent() {
        (activity as? DetailActivity)?.animateContent(true, true, null)
    }
}
