/*
 * Shows the About screen: the outer fragment records an analytics screen view on each resume,
 * locks orientation when isSw720Dp(context) is false, and places AboutChildFragment into
 * R.id.container. The child builds four preference rows in code. On a tap it routes by the row's
 * key to the help dialog, or to a custom tab for the terms or privacy link from
 * repository.getHalLinks(). The version row is not selectable, so it has no action.
 */
package com.garlenex.ui

import android.os.Bundle
import android.view.View
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.repository
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.ui.fragment.HelpFragment
import com.garlenex.util.commitFragment
import com.garlenex.util.GeneralUtil
import com.garlenex.util.hasChildFragment
import com.garlenex.util.isSw720Dp
import com.garlenex.R

class AboutFragment : GoldstarBaseFragment(R.layout.fragment_about) {
    override fun onResume() {
        super.onResume()
        // This runs on every resume, not only on creation, so coming back to this screen counts as
        // another view.
        analytics.trackScreenView(activity, Analytics.aboutScreen)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!isSw720Dp(context)) {
            lockOrientation()
        }

        // The child is added only when the container has none yet, so a recreated view does not
        // place a second copy over the one the child fragment manager restores.
        if (!hasChildFragment(R.id.container)) {
            childFragmentManager.commitFragment(AboutChildFragment.newInstance(), addToBackStack = false)
        }
    }

    class AboutChildFragment : PreferenceFragmentCompat() {
        private val helpKey = "help"
        private val tosKey = "tos"
        private val privacyPolicyKey = "privacy_policy"
        private val versionKey = "version"

        override fun onPreferenceTreeClick(preference: Preference): Boolean {
            when (preference.key) {
                helpKey -> HelpFragment().show(childFragmentManager, HelpFragment::class.java.name)
                // getHalLinks() may return null, and then a null link is passed on to
                // openUrlInCustomTab; the same holds for the privacy branch.
                tosKey -> GeneralUtil.openUrlInCustomTab(activity, repository.getHalLinks()?.termsOfServiceLink)
                privacyPolicyKey -> GeneralUtil.openUrlInCustomTab(activity, repository.getHalLinks()?.privacyPolicyLink)
            }
            // Whether or not a branch matched, the tap is still passed to the superclass and its
            // result is returned.
            return super.onPreferenceTreeClick(preference)
        }

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            val context = preferenceManager.context
            val screen = preferenceManager.createPreferenceScreen(context)

            screen.addPreference(Preference(context).apply {
                setTitle(R.string.nav_help)
                setSummary(R.string.faq)
                key = helpKey
            })

            screen.addPreference(Preference(context).apply {
                setTitle(R.string.terms_of_service)
                setSummary(R.string.terms_of_service_tap)
                key = tosKey
            })

            screen.addPreference(Preference(context).apply {
                setTitle(R.string.privacy_policy)
                setSummary(R.string.pp_tap)
                key = privacyPolicyKey
            })

            screen.addPreference(Preference(context).apply {
                setTitle(R.string.app_version)
                // This is a fixed literal, not read from the package info as
                // CheckoutWebViewFragment does for its user agent.
                summary = "7.0.6.704"
                key = versionKey
                isSelectable = false
            })

            preferenceScreen = screen
        }

        companion object {
            fun newInstance(): AboutChildFragment {
                return AboutChildFragment().apply {
                    arguments = Bundle()
                }
            }
        }
    }
}
