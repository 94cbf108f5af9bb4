/*
 * Hosts the mailing preferences in a child preference fragment and holds back the page's enter
 * transition until that child has built its switches from the fetched lists or hit an error.
 * Switches are added in list order, so each switch's order serves as its index into
 * viewModel.subscriptions. A click writes the switch state into that list entry, then sends the
 * whole list back through the view model.
 */
package com.garlenex.ui.mailingpreferences

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.repository
import com.garlenex.model.rest.bean.MailingList
import com.garlenex.ui.custom.preference.CustomSwitchPreference
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.util.applyTopInsets
import com.garlenex.util.commitFragment
import com.garlenex.util.hasChildFragment
import com.garlenex.util.isSw720Dp
import com.garlenex.util.showFragmentAlert

/**
 * A container fragment for the mailing preferences.
 */
class MailingPreferencesParentFragment : GoldstarBaseFragment(R.layout.fragment_preferences_mailing) {

	override var isUiSuppressed = false

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Started by the child fragment once it has built the preference screen from fetched data or the fetch failed,
		// so the page doesn't animate in empty.
		postponeEnterTransition()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		if(!isSw720Dp(context))
		// phone layout
			isUiSuppressed = true

		view.findViewById<View>(R.id.main_content)?.applyTopInsets()

		// The child is added only when absent, so a recreated parent keeps the child the fragment
		// manager restored instead of stacking a second one.
		if(!hasChildFragment(R.id.container))
			childFragmentManager.commitFragment(MailingPreferencesFragment.newInstance(), R.id.container, addToBackStack = false)
	}

	class MailingPreferencesFragment: PreferenceFragmentCompat() {

		private val viewModel: MailingPreferencesViewModel by viewModels {
			MailingPreferencesViewModelFactory((repository))
		}

		companion object {
			fun newInstance(): MailingPreferencesFragment {
				val args = Bundle()

				val fragment = MailingPreferencesFragment()
				fragment.arguments = args

				return fragment
			}
		}

		/**
		 * Left empty on purpose: the screen is built in showSubscriptions from fetched data, not
		 * from a resource.
		 */
		override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {

		}

		override fun onPreferenceTreeClick(preference: Preference): Boolean {
			preference?.let {
				// This relies on the order equalling the list index. An order past the end of the
				// list is skipped by getOrNull, but the update is still sent.
				viewModel.subscriptions.getOrNull(preference.order)?.isSubscribed = (preference as SwitchPreferenceCompat).isChecked
				viewModel.updateEmailPreferences()
			}
			return super.onPreferenceTreeClick(preference)
		}

		override fun onResume() {
			super.onResume()

			analytics.trackScreenView(activity, Analytics.preferencesScreen)
		}

		override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
			super.onViewCreated(view, savedInstanceState)

			viewModel.results.observe(viewLifecycleOwner) { result ->
				if(result is MailingPreferencesViewModel.Result.Success)
					showSubscriptions(result.subscriptions)
				else if(result is MailingPreferencesViewModel.Result.Error) {
					// An error builds no screen, so the parent's transition starts here and the
					// page still appears with the alert.
					parentFragment?.startPostponedEnterTransition()
					showFragmentAlert(getString(R.string.error_mailing_preferences))
				}
			}
		}

		fun showSubscriptions(subscriptions: List<MailingList>) {
			// The screen is built only once, so a result delivered again to a later view leaves
			// the existing switches as they are.
			if(preferenceScreen == null) {
				val prefsContext = preferenceManager.context
				val screen = preferenceManager.createPreferenceScreen(prefsContext)
				subscriptions.forEach { list ->
					val preference = CustomSwitchPreference(prefsContext)
					screen.addPreference(preference)
					// A list without a headline shows its name instead.
					preference.title = list.headline ?: list.name
					preference.summary = list.description
					preference.isChecked = list.isSubscribed
					preference.isIconSpaceReserved = false
					preference.setTitleFontRes(R.font.jost_medium)
					preference.setTitleTextColor(prefsContext.getColor(R.color.gsru_text_light))
					preference.setTitleTextSize(14f)
					preference.setSummaryTextColor(prefsContext.getColor(R.color.gsru_text_light))
				}
				preferenceScreen = screen

				parentFragment?.startPostponedEnterTransition()
			}
		}

	}
}
