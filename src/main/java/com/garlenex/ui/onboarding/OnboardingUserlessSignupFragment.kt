/*
 * Signup page with pageIndex 4 that hides the parent's action button, highlights the start of its
 * subtitle and opens login through the parent. When login returns RESULT_OK with the parent's
 * request code, it sends the delayed form through the view model and advances to the next page.
 */
package com.garlenex.ui.onboarding

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.garlenex.R
import com.garlenex.util.getColor

class OnboardingUserlessSignupFragment : OnboardingChildFragment(R.layout.fragment_onboarding_userless_signup) {

    override val pageIndex: Int = 4

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        parentOnboarding?.actionButton?.visibility = View.GONE

        val sub = requireView().findViewById<View>(R.id.subtitle)

        val subStr = (sub as TextView).text

        // Highlight the leading part of the subtitle
        val spannable = SpannableString(subStr)
        // Colors from the start up to, but not including, the first " Sign up".
        spannable.setSpan(
            ForegroundColorSpan(getColor(R.color.highlight_green)),
            0,
            subStr.indexOf(" Sign up"),
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        (sub as TextView).text = spannable

        requireView().findViewById<Button>(R.id.signup_button)?.setOnClickListener { onSignupClicked(it) }
    }

    private fun onSignupClicked(view: View) {
        parentOnboarding?.openLogin()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any other request code, or a result other than RESULT_OK, leaves the page where it is.
        if (resultCode == Activity.RESULT_OK && requestCode == OnboardingParentFragment.getRequestCode()) {
            viewModel?.sendDelayedForm()
            parentOnboarding?.advance()
        }
    }
}
