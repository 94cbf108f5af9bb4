/*
 * Lets the user override remote-config values kept in preferences. Three checkboxes start from the
 * stored flags and write each toggle back at once through the companion's extension handlers. The
 * showtimes number in the text field is loaded when the view is created but saved only when the
 * view is destroyed, so typing alone changes nothing in preferences.
 */
package com.garlenex.ui

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import com.garlenex.R
import com.garlenex.preferences
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.google.android.material.checkbox.MaterialCheckBox
import okhttp3.internal.toLongOrDefault

class RemoteConfigFragment : GoldstarBaseFragment(R.layout.fragment_remote_config) {

    companion object {

        /**
         * These handlers are declared as extensions on `RemoteConfigFragment` so they can reach
         * the fragment's `preferences` while living in the companion.
         */
        private fun RemoteConfigFragment.onFlagOneChanged(buttonView: CompoundButton, isChecked: Boolean) {
            preferences.setRcShowRewardsPromoCard(isChecked)
        }

        private fun RemoteConfigFragment.onFlagTwoChanged(buttonView: CompoundButton, isChecked: Boolean) {
            preferences.setRcShowTwofer(isChecked)
        }

        private fun RemoteConfigFragment.onFlagThreeChanged(buttonView: CompoundButton, isChecked: Boolean) {
            preferences.setRcPremiumInCheckout(isChecked)

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Save the text override, -2 when it is not a number
        view?.findViewById<EditText>(R.id.F1)?.run {
            // For example, "7" is stored as 7, while "abc" or an empty field is stored as -2.
            text?.toString()?.toLongOrDefault(-2L)
        }?.run {
            preferences.setRcEventShowtimes(this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<MaterialCheckBox>(R.id.J7)?.isChecked = preferences.getRcShowRewardsPromoCard()

        requireView().findViewById<MaterialCheckBox>(R.id.b6)?.isChecked = preferences.getRcShowTwofer()

        // The stored number is shown as text as it stands, so a saved -2 reappears in the field as
        // "-2".
        val stalePassDaysOverride = preferences.getRcEventShowtimes()
        requireView().findViewById<EditText>(R.id.F1)?.setText(stalePassDaysOverride.toString())

        requireView().findViewById<MaterialCheckBox>(R.id.a5)?.isChecked = preferences.getRcPremiumInCheckout()

        // Listeners are attached only after the initial `isChecked` values are set, so loading the
        // stored flags does not write them back to preferences.
        requireView().findViewById<MaterialCheckBox>(R.id.J7)?.setOnCheckedChangeListener { buttonView, isChecked ->
            onFlagOneChanged(buttonView, isChecked)
        }

        requireView().findViewById<MaterialCheckBox>(R.id.b6)?.setOnCheckedChangeListener { buttonView, isChecked ->
            onFlagTwoChanged(buttonView, isChecked)
        }

        requireView().findViewById<MaterialCheckBox>(R.id.a5)?.setOnCheckedChangeListener { buttonView, isChecked ->
            onFlagThreeChanged(buttonView, isChecked)
        }

        // Changes from the EditText are saved on destroyView
    }
}
