/*
 * Shows a rating bar and a text box filled from the fragment's arguments, and on submit passes the
 * rating and trimmed text to ReviewViewModel to post. Three view model LiveData drive the screen:
 * submitting locks the controls and shows the loading view, submitted reports RESULT_OK to the
 * target fragment and pops the back stack, and error unlocks the controls and shows an alert.
 * Create it through newInstance so the arguments hold href, rating and review text.
 */
package com.garlenex.ui.detail.ticket

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.repository
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.util.applyBottomInsets
import com.garlenex.util.dpToPx
import com.garlenex.util.hideKeyboardThen
import com.garlenex.util.isSw720Dp
import com.garlenex.util.popBackStackSafely
import com.garlenex.util.showFragmentErrorAlertWithActivity

class ReviewFragment : GoldstarBaseFragment(R.layout.fragment_review) {
    /**
     * The factory lambda reads href from the arguments only when the view model is first created,
     * so later changes to the arguments are not seen.
     */
    private val viewModel: ReviewViewModel by viewModels {
        ReviewViewModelFactory(
            repository,
            arguments?.getString(HREF_KEY)
        )
    }

    /**
     * Locking the inputs while a post runs keeps a second tap from starting a second submission; a
     * missing view just skips that control.
     */
    private fun applyBusyState(busy: Boolean) {
        rating()?.isEnabled = !busy
        review()?.isEnabled = !busy
        submit()?.isEnabled = !busy
        if (busy) showLoadingView() else hideLoadingView()
    }

    private fun submit(): Button? = view?.findViewById(R.id.submit)

    private fun rating(): RatingBar? = view?.findViewById(R.id.rating)

    private fun review(): EditText? = view?.findViewById(R.id.review)

    private fun submitReview(v: View?) {
        if (v != null) v.hideKeyboardThen()

        // With no view the rating falls back to 0F and the text is null. A whitespace-only review
        // trims to an empty string, not null.
        val rating = rating()?.rating ?: 0F
        val reviewText = review()?.text?.toString()?.trim()
        viewModel.submitReview(rating, reviewText)
    }

    override fun onResume() {
        super.onResume()
        analytics.trackScreenView(activity, Analytics.editReviewScreen)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (isSw720Dp(context)) {
            hideChrome()
        } else {
            showChrome()
        }

        submit()?.let {
            it.applyBottomInsets(dpToPx(16), true)

            it.setOnClickListener { v -> submitReview(v) }
        }

        // getFloat gives 0 for an absent key, and null arguments also fall back to 0F.
        rating()?.rating = arguments?.getFloat(RATING_KEY)?:0F

        review()?.setText(arguments?.getString(REVIEW_KEY))

        viewModel.submitted.observe(
            viewLifecycleOwner,
            Observer {
                if (it != null) {
                    analytics.trackPageView(Analytics.userReviewedEventEvent)
                    applyBusyState(false)
                    // No result data is sent, so the target fragment only learns that the save
                    // succeeded.
                    targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, null)
                    parentFragmentManager.popBackStackSafely()
                }
            }
        )

        viewModel.error.observe(
            viewLifecycleOwner,
            Observer {
                it?.let { error ->
                    applyBusyState(false)
                    showFragmentErrorAlertWithActivity(error, getString(R.string.error_submitting_review))
                }
            }
        )

        viewModel.submitting.observe(viewLifecycleOwner, Observer {
            // A null value counts as not busy.
            applyBusyState(it == true)
        })
    }

    override fun onDestroyView() = super.onDestroyView()

    companion object {
        val REVIEW_KEY = "review"
        val RATING_KEY = "rating"
        val HREF_KEY = "href"

        fun newInstance(href: String?, rating: Float, review: String?) = ReviewFragment().apply {
            arguments = Bundle().apply {
                putString(HREF_KEY, href)
                putFloat(RATING_KEY, rating)
                putString(REVIEW_KEY, review)
            }
        }
    }
}
