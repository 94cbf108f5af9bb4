/*
 * Shows the Facebook login screen: its buttons switch the hosting login activity to magic-link or
 * password login, or start Facebook login through the shared view model, and each resume sets the
 * header title.
 */
package com.garlenex.ui.login

import android.os.Bundle
import android.view.View
import android.widget.Button
import com.garlenex.R

class FacebookLoginFragment : BaseLoginFragment(R.layout.fragment_login_facebook) {

    override fun shouldShowCheckoutPrompt() = false

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        v.findViewById<Button>(R.id.showMagicLinkLoginViewButton)?.setOnClickListener {
            loginActivity?.showMagicLinkLogin()
        }
        v.findViewById<Button>(R.id.showPasswordLoginViewButton)?.setOnClickListener {
            loginActivity?.showEmailLogin()
        }
        v.findViewById<Button>(R.id.loginWithFacebookButton)?.setOnClickListener {
            // Passes the host activity, which may be null, and true; what the flag does is decided
            // in the view model.
            viewModel.loginWithFacebook(activity, true)
        }
    }

    override fun onResume() {
        super.onResume()
        val title = getString(R.string.login_with_your_facebook_account)
        loginActivity?.setHeaderText(title)
    }

}
