/*
 * Shows a seating chart image whose URL comes from the fragment arguments, resized to the screen
 * width and loaded into a PhotoView. A missing or blank URL shows an alert with finishActivity set
 * instead.
 */
package com.garlenex.ui.checkout

import android.os.Bundle
import android.view.View
import com.github.chrisbanes.photoview.PhotoView
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.loadImage
import com.garlenex.util.BitmapUtil
import com.garlenex.util.getScreenWidth
import com.garlenex.util.showFragmentAlert

class SeatingChartFragment : GoldstarBaseFragment(R.layout.seating_chart_fragment) {

    override fun onResume() {
        super.onResume()
        // Tracked on every resume, not only on first creation.
        analytics.trackScreenView(activity, Analytics.seatingChartScreen)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showLoadingView()
        loadSeatingChart()
    }


    private fun loadSeatingChart() {
        val imageUrl = arguments?.getString(EXTRA_IMAGE_URL)
        if(imageUrl.isNotNullOrBlank()) {
            // The !! relies on the check above; with no activity, bitmapUrl is null.
            val bitmapUrl = activity?.let { BitmapUtil.resizeImageUrl(imageUrl!!, it.getScreenWidth(), 0) }
            requireView().findViewById<PhotoView>(R.id.y6)?.loadImage(bitmapUrl)
        }
        else {
            showFragmentAlert(getString(R.string.seating_chart_empty_title), finishActivity = true)
        }
        // Runs on both branches, once loading has been started.
        hideLoadingView()
    }

    companion object {

        private const val EXTRA_IMAGE_URL = "imageUrl"

        val imageUrlKey: String
            get() = EXTRA_IMAGE_URL

        /**
         * The key comes from imageUrlKey, the same one loadSeatingChart reads; a null URL is
         * stored as is and later takes the alert branch.
         */
        fun newInstance(imageUrl: String?): SeatingChartFragment {
            return SeatingChartFragment().apply {
                arguments = Bundle().apply {
                    putString(imageUrlKey, imageUrl)
                }
            }
        }
    }
}
