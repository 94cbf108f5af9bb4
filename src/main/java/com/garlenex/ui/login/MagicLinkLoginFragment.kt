/*
 * Shows the step that follows sending a magic-link email: the target address, a way to start over,
 * and a switch to password login. A title is shown only when the fragment was built with
 * automaticSend set to true. The fragment watches the shared loginResult and shows a snackbar once
 * per sent email.
 */
package com.garlenex.ui.login

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.google.android.material.snackbar.Snackbar

class MagicLinkLoginFragment : LoginChildFragment(R.layout.fragment_magic_link) {

    override fun getTransitionViewIds(): List<Int> {
        return listOf(R.id.root_layout)
    }

    companion object {
        private const val automaticSendKey = "automaticSend"
        /**
         * The flag is kept in the arguments Bundle so it survives fragment recreation.
         * requireArguments in onViewCreated throws if the fragment was made without arguments.
         */
        fun newInstance(automaticSend: Boolean): MagicLinkLoginFragment {
            val fragment = MagicLinkLoginFragment()
            val bundle = Bundle().apply {
                putBoolean(automaticSendKey, automaticSend)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onResume() {
        super.onResume()
        analytics.trackScreenView(this.activity, Analytics.magicLinkSentScreen)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.title_text)?.visibility =
                if (requireArguments().getBoolean(automaticSendKey)) View.VISIBLE else View.GONE
        // The subtitle string is formatted with the email already held by the shared view model.
        view.findViewById<TextView>(R.id.email_text)?.text = getString(R.string.email_magic_link_subtitle, loginViewModel.email)

        view.findViewById<Button>(R.id.start_over_button)?.setOnClickListener {
            loginParentFragment?.startLogin(false)
        }

        view.findViewById<Button>(R.id.use_password_button)?.setOnClickListener {
            showFragment(PasswordLoginFragment())
        }

        loginViewModel.loginResult.also { sharedLoginResult ->
            sharedLoginResult.observe(viewLifecycleOwner) { result ->
                if (result is LoginViewModel.LoginResult.MagicLinkEmailSentSuccess) {
                    Snackbar.make(view, R.string.magic_link_email_success, Snackbar.LENGTH_LONG).show()
                    // Resetting the shared result to null stops LiveData from replaying the
                    // success to a new observer, so a recreated view does not show the snackbar
                    // again.
                    loginViewModel.loginResult.value = null
                }
            }
        }
    }
}
