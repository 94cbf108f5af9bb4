/*
 * Shows the email a password reset is sent to and lets the user request that email again, go back,
 * or reopen the login screen to correct the address. Each resend's outcome arrives on
 * passwordResetResult. A failure shows an error alert with the generic API message as fallback,
 * and a success shows a long snackbar confirming the email was sent.
 */
package com.garlenex.ui.login

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.util.showFragmentErrorAlertWithActivity
import com.google.android.material.snackbar.Snackbar

class ForgotPasswordFragment : LoginChildFragment(R.layout.fragment_forgot_password)
{
    /**
     * The logo, header and form views are offered as transition views.
     */
    override fun getTransitionViewIds(): List<Int> {
        return listOf(R.id.ivLoginLogo, R.id.loginHeaderView, R.id.loginFormView)
    }

    private fun onResendClicked(view: View) {
        loginViewModel.requestResetPasswordEmail()
    }

    private fun onBackClicked(view: View) {
        parentFragmentManager.popBackStack()
    }

    private fun onSignInClicked(view: View) {
        // Passing true opens the login screen in change-email mode, so its button saves the edited
        // email to the view model and pops back instead of logging in.
        showFragment(BeginLoginFragment.newInstance(true))
    }

    override fun onResume() {
        super.onResume()
        analytics.trackScreenView(activity, Analytics.forgotPasswordScreen)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.emailText)?.let { tv ->
            tv.text = loginViewModel.email
        }
        view.findViewById<Button>(R.id.resendButton)?.let { button ->
            button.setOnClickListener { onResendClicked(it) }
        }
        view.findViewById<Button>(R.id.backButton)?.let { button ->
            button.setOnClickListener { onBackClicked(it) }
        }
        view.findViewById<TextView>(R.id.signInText)?.let { tv ->
            tv.setOnClickListener { onSignInClicked(it) }
        }

        // Null values are skipped, and a failed result hands its exception to the alert.
        loginViewModel.passwordResetResult?.observe(viewLifecycleOwner, { passwordResetResult ->
            if (passwordResetResult != null) {
                if (passwordResetResult.isFailure) {
                    showFragmentErrorAlertWithActivity(passwordResetResult.exceptionOrNull(), getString(R.string.error_api))
                } else {
                    Snackbar.make(view, R.string.login_forgot_password_email_sent, Snackbar.LENGTH_LONG).show()
                }
            }
        })
    }
}
