/*
 * Onboarding page with pageIndex 3 that colors the opening words of its subtitle. Its button turns
 * notifications on through the view model and then asks the parent onboarding to advance.
 */
package com.garlenex.ui.onboarding

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.garlenex.R
import com.garlenex.util.dpToPx
import com.garlenex.util.getColor
import com.garlenex.util.setMargins

class OnboardingNotificationsFragment : OnboardingChildFragment(R.layout.fragment_onboarding_notifications) {

    override val pageIndex: Int = 3

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val sub = requireView().findViewById<View>(R.id.subtitle)

        val subStr = (sub as TextView).text

        // Highlight the leading part of the subtitle
        val spannable = SpannableString(subStr)
        // Colors from index 0 up to, but not including, the first " and we'll", e.g. "Stay close
        // and we'll..." highlights "Stay close".
        spannable.setSpan(
            ForegroundColorSpan(getColor(R.color.highlight_green)),
            0,
            subStr.indexOf(" and we'll"),
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        (sub as TextView).text = spannable

        requireView().findViewById<Button>(R.id.enable_notifications_button)?.setOnClickListener { onContinueClicked(it) }
        // Sets a 16 dp margin on every side of the button, adds the top system inset to the top
        // margin, and returns the insets unchanged.
        requireView().findViewById<Button>(R.id.enable_notifications_button)?.setOnApplyWindowInsetsListener { view, insets ->
            val px = view.context.dpToPx(16)
            view.setMargins(px, px + insets.systemWindowInsetTop, px, px)
            insets
        }
    }

    private fun onContinueClicked(view: View) {
        // Each call is skipped when its view model or parent is null.
        viewModel?.setNotificationsEnabled(true)
        parentOnboarding?.advance()
    }
}
