/*
 * Builds the app's About screen: the activity hosts a preference fragment whose rows are created
 * in code, and taps on those rows are routed by key to a help dialog, two links opened in a custom
 * tab, or a licenses dialog. The activity also turns on up navigation and reports a screen view to
 * analytics when it is created. Keys declared as fields join each row built in onCreatePreferences
 * to its branch in onPreferenceTreeClick.
 */
package com.garlenex.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.repository
import com.garlenex.ui.fragment.HelpFragment
import com.garlenex.util.GeneralUtil
import de.psdev.licensesdialog.LicensesDialog

class AboutActivity : GoldstarFragmentActivity() {

    /**
     * Supplies the about preference list, built through createAboutFragment, as the fragment this
     * activity starts with.
     */
    override fun createInitialFragment(): Fragment {
        return createAboutFragment()
    }

    protected fun createAboutFragment(): AboutFragment {
        return AboutFragment.newInstance()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The safe call skips this step when there is no action bar.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        analytics.trackScreenView(this, Analytics.aboutScreen)
    }

    class AboutFragment : PreferenceFragmentCompat() {

        /**
         * Each key must match between the row built in onCreatePreferences and the comparison in
         * onPreferenceTreeClick; if only one side is changed, tapping that row does nothing.
         */
        private val helpKey = "help"
        private val tosKey = "tos"
        private val privacyPolicyKey = "privacy_policy"
        private val openSourceKey = "open_source"
        private val versionKey = "version"

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            // Keeps this fragment instance across configuration changes such as rotation instead
            // of recreating it.
            retainInstance = true
        }

        /**
         * Rows are added in order help, terms, privacy, open source, version to one root screen,
         * which setPreferenceScreen then attaches; the bundle and rootKey arguments are not read.
         */
        override fun onCreatePreferences(bundle: Bundle?, rootKey: String?) {
            val c = preferenceManager.context
            val root = preferenceManager.createPreferenceScreen(c)

            val helpPref = Preference(c)
            helpPref.setTitle(R.string.title_help)
            helpPref.setSummary(R.string.contact_customer_service)
            helpPref.setKey(helpKey)
            root.addPreference(helpPref)

            val tosPref = Preference(c)
            tosPref.setTitle(R.string.terms_of_service)
            tosPref.setSummary(R.string.terms_of_service_tap)
            tosPref.setKey(tosKey)
            root.addPreference(tosPref)

            val privacyPolicyPref = Preference(c)
            privacyPolicyPref.setTitle(R.string.privacy_policy)
            privacyPolicyPref.setSummary(R.string.pp_tap)
            privacyPolicyPref.key = privacyPolicyKey
            root.addPreference(privacyPolicyPref)

            val openSourcePref = Preference(c)
            openSourcePref.setTitle(R.string.open_source)
            openSourcePref.setSummary(R.string.open_source_summary)
            openSourcePref.setKey(openSourceKey)
            root.addPreference(openSourcePref)

            val versionPref = Preference(c)
            versionPref.setTitle(R.string.app_version)
            // The version summary is this literal string, not a value read from the installed
            // package.
            versionPref.setSummary("4.7.1.471")
            versionPref.setKey(versionKey)
            root.addPreference(versionPref)

            setPreferenceScreen(root)
        }

        override fun onPreferenceTreeClick(preference: Preference): Boolean {
            // A preference without a key matches no branch. The version row and any other key are
            // not handled here.
            val key = preference.key

            if (key == helpKey) {
                // Shown as a dialog in the child fragment manager, tagged with the class's simple
                // name.
                HelpFragment().show(childFragmentManager, HelpFragment::class.java.simpleName)
            } else if (key == tosKey) {
                // When getHalLinks returns null, the safe call hands null to openUrlInCustomTab as
                // the link.
                GeneralUtil.openUrlInCustomTab(activity, repository.getHalLinks()?.termsOfServiceLink)
            } else if (key == privacyPolicyKey) {
                GeneralUtil.openUrlInCustomTab(activity, repository.getHalLinks()?.privacyPolicyLink)
            } else if (key == openSourceKey) {
                // The notices come from the raw resource licenses.
                val dialog = LicensesDialog.Builder(activity)
                        .setNotices(R.raw.licenses)
                        .build()
                dialog.show()
            }

            // The superclass result is returned for every key, whether or not a branch above
            // handled it.
            return super.onPreferenceTreeClick(preference)
        }


        override fun onDestroyView() {
            super.onDestroyView()
        }

        companion object {

            /**
             * The arguments bundle is empty.
             */
            fun newInstance(): AboutFragment {
                val fragment = AboutFragment()
                val args = Bundle()
                fragment.arguments = args
                return fragment
            }
        }
    }
}
