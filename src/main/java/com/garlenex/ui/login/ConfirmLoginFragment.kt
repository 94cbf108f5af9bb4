/*
 * Asks the user to confirm the locality from the postal code stored in the view model, then starts
 * sign-up on confirm. Back goes to the activity's back handling rather than popping the parent
 * fragment manager directly.
 */
package com.garlenex.ui.login

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics

class ConfirmLoginFragment : LoginChildFragment(R.layout.fragment_confirm_login)
{
    /**
     * Only the login logo is offered as a transition view here.
     */
    override fun getTransitionViewIds(): List<Int> {
        return listOf(R.id.ivLoginLogo)
    }

    override fun onResume() {
        super.onResume()
        analytics.trackScreenView(activity, Analytics.confirmLocationSelectionScreen)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The label is left empty when no postal code is stored, since the locality then resolves
        // to null.
        view.findViewById<TextView>(R.id.localityText)?.let { tv ->
            tv.text = loginViewModel.postalCode?.locality
        }
        view.findViewById<TextView>(R.id.backText)?.let { tv ->
            tv.setOnClickListener { onBackClicked(it) }
        }
        view.findViewById<Button>(R.id.confirmButton)?.let { button ->
            button.setOnClickListener { onConfirmClicked(it) }
        }
    }

    private fun onBackClicked(view: View) {
        activity?.onBackPressed()
    }

    private fun onConfirmClicked(view: View) {
        loginViewModel.signUp()
    }
}
