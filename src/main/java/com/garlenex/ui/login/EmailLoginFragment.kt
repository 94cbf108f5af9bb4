/*
 * Presents email-and-password login and also completes logins from saved credentials. Edits in
 * either field go through the text watcher to updateLoginButton, which enables submit only when
 * both fields hold non-blank text. submitLogin hides the keyboard and then passes the text to the
 * view model. View-model results arrive in onChanged: a credential result fills the fields and
 * forces a login, and an error with a resolvable exception launches its resolution. That
 * resolution's activity result fills in the returned credential, and the save-credentials result
 * ends the flow with onLoginSuccess.
 */
package com.garlenex.ui.login

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import com.google.android.material.snackbar.Snackbar
import androidx.core.view.ViewCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.util.LogUtil
import com.garlenex.util.hideKeyboardThen
import com.garlenex.util.isNotNullOrBlank
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.material.textfield.TextInputEditText

class EmailLoginFragment : BaseLoginFragment(R.layout.fragment_login_email), TextWatcher {

    /**
     * Looked up through the current view on each access, so these are null before onViewCreated
     * and after the view is gone, and no reference outlives the view.
     */
    private val email: TextInputEditText? get() = view?.findViewById(R.id.email)
    private val password: TextInputEditText? get() = view?.findViewById(R.id.password)
    private val loginWithEmailButton: Button? get() = view?.findViewById(R.id.loginWithEmailButton)

    override fun shouldShowCheckoutPrompt() = false

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        ViewCompat.setTransitionName(v.findViewById(R.id.emailLayout),
            this.getString(R.string.login_transition_email_field))
        ViewCompat.setTransitionName(v.findViewById(R.id.passwordLayout),
            this.getString(R.string.login_transition_password_field))
        loginWithEmailButton?.setOnClickListener {
            submitLogin(force = false)
        }
        v.findViewById<Button>(R.id.showFacebookLoginViewButton)?.setOnClickListener {
            loginActivity?.showFacebookLogin()
        }
        v.findViewById<Button>(R.id.showMagicLinkLoginViewButton)?.setOnClickListener {
            loginActivity?.showMagicLinkLogin()
        }
        v.findViewById<Button>(R.id.forgotPasswordButton)?.setOnClickListener {
            ForgotPasswordDialogFragment.newInstance(email?.text?.toString())
                .show(parentFragmentManager, ForgotPasswordDialogFragment::class.java.simpleName)
        }
        email?.addTextChangedListener(this)
        password?.addTextChangedListener(this)
        // The keyboard action submits only when both fields are filled. Returning true marks the
        // action as consumed either way, so the default editor handling does not run.
        password?.setOnEditorActionListener { _, _, _ ->
            if (updateLoginButton()) {
                submitLogin(force = false)
            }
            true
        }
        // Sets the starting enabled state, since no text change has fired yet.
        updateLoginButton()

        if (savedInstanceState == null) {
            // Only on a fresh start, not when the state is being restored
            viewModel.onEmailLoginShown()
        }
    }

    override fun onResume() {
        super.onResume()
        val title = getString(R.string.login_with_email_and_password)
        loginActivity?.setHeaderText(title)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the watcher added in onViewCreated so the fields stop calling back into this
        // fragment.
        email?.removeTextChangedListener(this)
        password?.removeTextChangedListener(this)
    }

    override fun afterTextChanged(s: Editable?) { }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    /**
     * Every keystroke in either field re-checks the button; for example, typing an email while the
     * password is empty leaves it disabled.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        updateLoginButton()
    }

    /**
     * Returns the new state so the editor-action handler can reuse the same check.
     */
    private fun updateLoginButton(): Boolean {
        val canSubmit = email?.text.isNotNullOrBlank()
            && password?.text.isNotNullOrBlank()
        loginWithEmailButton?.isEnabled = canSubmit
        return canSubmit
    }

    override fun onChanged(result: LoginViewModel.Result?) {
        super.onChanged(result)
        if (result is LoginViewModel.Result.SmartLockResult) {
            // Clears the result before acting on it so the same credential is not handled again on
            // a later notification.
            viewModel.results().setValue(null)

            analytics.trackPageView(Analytics.smartLockSuccessfulEvent)

            email?.setText(result._uri)
            password?.setText(result._password)
            // force is true only on the saved-credential paths, while the button and keyboard
            // paths pass false.
            submitLogin(force = true)
        } else if (result is LoginViewModel.Result.SmartLockError) {
            // Resolution is tried only with a resolvable exception and an attached activity, and
            // its outcome returns to onActivityResult under loginRequestCode.
            if (result._resolvableException != null && activity != null) {
                try {
                    result._resolvableException.startResolutionForResult(
                        requireActivity(),
                        LoginActivity.loginRequestCode
                    )
                } catch (ex: IntentSender.SendIntentException) {
                    LogUtil.log(fragmentTag,
                        "Error finding resolution to credential error", ex)
                }
            }

            viewModel.results().setValue(null)
        }
    }

    private fun submitLogin(force: Boolean) {
        hideKeyboardThen()
        viewModel.loginWithEmail(
            email?.text?.toString(),
            password?.text?.toString(),
            force)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // loginRequestCode carries the credential resolution started in onChanged, and
        // resolutionRequestCode carries the save-credentials outcome.
        if (requestCode == LoginActivity.loginRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                analytics.trackPageView(Analytics.smartLockSuccessfulEvent)

                // A missing extra gives a null id and password, which empty the fields before the
                // forced login.
                val credential = data?.getParcelableExtra<Credential>(Credential.EXTRA_KEY)

                email?.setText(credential?.id)
                password?.setText(credential?.password)
                submitLogin(force = true)
            } else {
                LogUtil.log(fragmentTag, "Failed to read credential info")

                analytics.trackPageView(Analytics.smartLockFailedEvent)

                // If an account has been selected, set its email
                val credential = data?.getParcelableExtra<Credential>(Credential.EXTRA_KEY)
                if (credential != null) {
                    credential.id?.let { email?.setText(it) }
                }
                // The password prompt appears only when an account came back despite the non-OK
                // result.
                if (credential != null && view != null) {
                    Snackbar.make(view!!, "Please enter your password", Snackbar.LENGTH_SHORT).show()
                }
            }
        } else if (requestCode == LoginActivity.resolutionRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                analytics.trackPageView(Analytics.smartLockSavedCredentialsEvent)
            } else {
                view?.let { Snackbar.make(it, "Failed to save credentials", Snackbar.LENGTH_SHORT).show() }
            }

            // Success is reported whether or not saving worked, so a failed save never blocks
            // login.
            loginActivity?.onLoginSuccess()
        }
    }

}
