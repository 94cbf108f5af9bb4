/*
 * When invoked, scrolls the slideshow ViewPager in the fragment's view to the given position with
 * a smooth animation; nothing happens if the fragment has no view or the pager is not found.
 */
package com.garlenex.ui.detail.event

import androidx.viewpager.widget.ViewPager
import com.garlenex.R
import com.garlenex.model.rest.bean.SlideshowMedia

class ScrollToMediaLambda(private val fragment: EventFragment) : (SlideshowMedia, Int) -> Unit {
    override fun invoke(medium: SlideshowMedia, position: Int) {
        scrollToMedia(medium, position)
    }

    private fun scrollToMedia(medium: SlideshowMedia, position: Int) {
        fragment.view?.findViewById<ViewPager>(R.id.slideshowPager)?.let { viewPager ->
            viewPager.setCurrentItem(position, true)
        }
    }
}
