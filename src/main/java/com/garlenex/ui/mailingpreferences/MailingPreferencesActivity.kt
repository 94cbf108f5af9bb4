/*
 * Shows a settings screen with one switch per email mailing list and two switches for lifecycle
 * and promotional push notifications, inside an activity with an up button. The fragment creates
 * its view model in onCreate, loads it with the repository and NotificationHelper, and observes
 * its state LiveData. Each error-free state goes to populatePreferences, which builds the
 * preference screen only once. Switch clicks write straight into the state object held by the
 * LiveData, so the screen and the view model share that mutable state. onStart asks the view model
 * to refresh when it reports a need, and onStop stops its updates and clears its subscriptions.
 */
package com.garlenex.ui.mailingpreferences

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat

import com.garlenex.R
import com.garlenex.GoldstarApplication
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.notification.NotificationHelper
import com.garlenex.repository
import com.garlenex.ui.GoldstarFragmentActivity
import com.garlenex.util.showFragmentAlert

class MailingPreferencesActivity : GoldstarFragmentActivity() {

    /**
     * Supplies the fragment the base activity shows first, built through newFragment.
     */
    override fun createInitialFragment(): Fragment {
        return newFragment()
    }

    protected fun newFragment(): MailingPreferencesFragment {
        return MailingPreferencesFragment.newInstance()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The safe call means nothing happens when the activity has no action bar.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    class MailingPreferencesFragment : PreferenceFragmentCompat(), Observer<MailingPreferencesState> {

        private lateinit var viewModel: MailingPreferencesViewModel

        /**
         * Keys for the two notification switches; mailing list switches get no key, and
         * onPreferenceTreeClick uses that to tell the two kinds apart.
         */
        private val lifecycleKey = "lifecycle"
        private val promotionalKey = "promotional"

        companion object {
            fun newInstance(): MailingPreferencesFragment {
                return MailingPreferencesFragment().apply {
                    // Sets an empty arguments bundle, so arguments is present even though nothing
                    // is passed.
                    arguments = Bundle()
                }
            }
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            GoldstarApplication.app.analytics.trackScreenView(activity, Analytics.preferencesScreen)
            // Scoped to this fragment, so the same view model and state are returned while the
            // fragment's owner keeps it, instead of a new one each time.
            viewModel = ViewModelProvider(this, MailingPreferencesViewModelFactory(repository)).get(MailingPreferencesViewModel::class.java)
            viewModel.load(
                restApi = GoldstarApplication.app.repository,
                pushNotificationsManager = NotificationHelper
            )
            viewModel.stateLiveData()
                .observe(this, this)
            // LiveData delivers nothing until the fragment starts, so the current state is pushed
            // here at once. A null or error state is ignored here; errors are shown on delivery.
            viewModel.stateLiveData().value?.takeIf { it.error == null }?.let { onChanged(it) }
        }

        /**
         * Nothing is inflated here; the screen is built later in populatePreferences once an
         * error-free state arrives.
         */
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        }

        /**
         * An error state only shows an alert and leaves any built screen as it is; a state without
         * error goes to populatePreferences.
         */
        override fun onChanged(dataState: MailingPreferencesState) {
            when (dataState.error) {
                null -> {
                    populatePreferences(dataState)
                }
                else -> {
                    showFragmentAlert(getString(R.string.error_mailing_preferences))
                }
            }
        }

        fun populatePreferences(dataState: MailingPreferencesState) {
            // Builds only while no screen is set, so the first error-free state decides the
            // switches and later states leave them unchanged.
            if (preferenceScreen == null) {
                val preferenceScreen = preferenceManager.context
                    .let { preferenceManager.createPreferenceScreen(it) }
                val mailSubsCat = PreferenceCategory(preferenceScreen.context)
                mailSubsCat.setTitle(R.string.account_settings_mailing)
                preferenceScreen.addPreference(mailSubsCat)
                dataState.emailSubscriptions
                    .forEach { mailingList ->
                        SwitchPreferenceCompat(preferenceScreen.context).apply {
                            // attached before being configured
                            mailSubsCat.addPreference(this)
                            // Falls back to the headline when the list has no name.
                            this.title = mailingList.name ?: mailingList.headline
                            this.summary = mailingList.description
                            this.isChecked = mailingList.isSubscribed
                        }
                    }
                val notifCat = PreferenceCategory(preferenceScreen.context)
                notifCat.setTitle(R.string.notification_preferences)
                preferenceScreen.addPreference(notifCat)
                SwitchPreferenceCompat(preferenceScreen.context).apply {
                    notifCat.addPreference(this)
                    this.setTitle(R.string.account_settings_push_lifecycle)
                    this.setSummary(R.string.lifecycle_description)
                    this.key = lifecycleKey
                    this.isChecked = dataState.lifecycleNotificationsEnabled
                }
                SwitchPreferenceCompat(preferenceScreen.context).apply {
                    notifCat.addPreference(this)
                    this.setTitle(R.string.account_settings_push_promotional)
                    this.setSummary(R.string.promotional_description)
                    this.key = promotionalKey
                    this.isChecked = dataState.promotionalNotificationsEnabled
                }

                // Assigning the screen is what makes every later call skip the build above.
                this@MailingPreferencesFragment.preferenceScreen = preferenceScreen
            }
        }

        override fun onStart() {
            super.onStart()
            // Whatever a refresh produces reaches the screen through the observer, where the
            // populate guard still applies.
            if (viewModel.needsRefresh()) {
                viewModel.refresh()
            }
        }

        override fun onStop() {
            super.onStop()
            // Paired with onStart: updates and subscriptions are dropped each time the fragment
            // stops.
            viewModel.stopUpdates()
            viewModel.clearSubscriptions()
        }

        override fun onPreferenceTreeClick(preference: Preference): Boolean {
            preference ?: return super.onPreferenceTreeClick(preference)
            // Without a current state there is nothing to record the change in, so only the
            // default click handling runs.
            val dataState = viewModel.stateLiveData().value ?: return super.onPreferenceTreeClick(preference)
            when {
                preference.key != null -> {
                    when (preference.key) {
                        // Keyed switches flip the stored flag instead of reading the switch, e.g.
                        // a stored false becomes true.
                        lifecycleKey -> dataState.lifecycleNotificationsEnabled = !dataState.lifecycleNotificationsEnabled
                        promotionalKey -> dataState.promotionalNotificationsEnabled = !dataState.promotionalNotificationsEnabled
                    }
                }
                else -> {
                    // mailing list switch, its order is the index in the list
                    dataState.emailSubscriptions.getOrNull(preference.order)
                        ?.let {
                            // The switch's checked state is copied into the MailingList at that
                            // index; an order past the end of the list gives null and is ignored.
                            it.isSubscribed = (preference as SwitchPreferenceCompat).isChecked
                        }
                }
            }
            // The state is changed in place without setting a new value, so the LiveData does not
            // notify observers; the change is only seen by later reads of its value.
            return super.onPreferenceTreeClick(preference)
        }
    }
}
