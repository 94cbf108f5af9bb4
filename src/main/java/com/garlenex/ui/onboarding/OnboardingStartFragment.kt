/*
 * Onboarding page with pageIndex 0, shown without the entry animation. Its Next button advances
 * the parent onboarding, and its Back button hands off to the activity's back handling.
 */
package com.garlenex.ui.onboarding

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import com.garlenex.R

class OnboardingStartFragment : OnboardingChildFragment(R.layout.fragment_onboarding_start) {

    override val pageIndex: Int = 0
    override fun shouldAnimateEntry(): Boolean { return false }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.next_button)?.setOnClickListener { onNextClicked(it) }
        requireView().findViewById<Button>(R.id.back_button)?.setOnClickListener { onBackClicked(it) }
    }

    /**
     * The content layout is the only view reported for highlighting.
     */
    override fun getHighlightViews(): List<View> {
        return listOf(
            requireView().findViewById<RelativeLayout>(R.id.content_layout)
        )
    }

    private fun onNextClicked(view: View) {
        parentOnboarding?.advance()
    }

    private fun onBackClicked(view: View) {
        // Does nothing when the fragment has no activity.
        activity?.onBackPressed()
    }
}
