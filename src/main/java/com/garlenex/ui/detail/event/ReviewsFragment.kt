/*
 * Shows reviews in a vertical list with dividers and pages through them on demand. The view model
 * is built from the repository and the href argument and starts the first load in onCreate. The
 * adapter's load-more callback asks for further loads, and each list from the reviews LiveData is
 * passed to the adapter.
 */
package com.garlenex.ui.detail.event

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.repository
import com.garlenex.model.rest.bean.Review
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.util.isSw720Dp
import com.garlenex.util.applyBottomInsets
import com.garlenex.util.showFragmentErrorAlertWithActivity

class ReviewsFragment : GoldstarBaseFragment(R.layout.fragment_reviews) {
    /**
     * This is created lazily and scoped to the fragment, so a missing href reaches the factory as
     * null.
     */
    private val viewModel: ReviewsViewModel by viewModels {
        ReviewsViewModelFactory(
            repository,
            arguments?.getString(ARG_HREF)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs once per fragment instance rather than once per view, so rebuilding the view
        // starts no new first load.
        viewModel.loadReviews()
    }

    override fun onResume() {
        super.onResume()

        analytics.trackScreenView(activity, Analytics.eventDetailsReviewsScreen)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        addBackButtonToToolbar()
        context?.apply {
            // Screens of at least 720dp hide the chrome that was just set up.
            if (isSw720Dp(this)) {
                hideChrome()
            }
        }

        requireView().findViewById<RecyclerView>(R.id.F5)?.applyBottomInsets()

        requireView().findViewById<RecyclerView>(R.id.F5)?.layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.F5)?.addItemDecoration(
            DividerItemDecoration(
                activity,
                DividerItemDecoration.VERTICAL
            )
        )
        // A new adapter is made for each view. The observer below fills it, because LiveData gives
        // a new observer the latest value.
        requireView().findViewById<RecyclerView>(R.id.F5)?.adapter =
            ReviewsAdapter { viewModel.loadReviews() }

        // Tying the observer to the view lifecycle drops it when the view is destroyed.
        viewModel.reviews.observe(viewLifecycleOwner) {
            it?.let { reviews -> updateReviews(reviews) }
        }

        viewModel.error.observe(viewLifecycleOwner) {
            it?.let {
                // The alert appears only while no reviews are shown (null or an empty list);
                // loaded reviews leave the screen as is.
                if (viewModel.reviews.value.isNullOrEmpty()) {
                    showFragmentErrorAlertWithActivity(
                        it,
                        getString(R.string.error_review_not_found),
                        true
                    )
                }
            }
        }
    }

    /**
     * Nothing happens if the list is missing or holds some other adapter.
     */
    private fun updateReviews(reviews: List<Review>) {
        (requireView().findViewById<RecyclerView>(R.id.F5)?.adapter as? ReviewsAdapter)?.submitList(
            reviews
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val ARG_HREF = "href"

        /**
         * The href is stored under ARG_HREF, where the view-model factory reads it back.
         */
        fun newInstance(href: String?) =
            ReviewsFragment().apply {
                arguments = Bundle().apply { putString(ARG_HREF, href) }
            }
    }
}
