/*
 * Shows the account signup form and passes its four fields to the view model's signUp call. Each
 * text change re-checks whether all four fields are non-blank and enables the submit button only
 * then. Submission first checks that the two passwords match, and the view model's reply comes
 * back through onChanged. On success the activity is told the account exists. On failure the
 * fragment either starts a Play Services resolution, shows per-field server errors or an alert, or
 * carries on when a current user already exists. onActivityResult handles the email-hint picker
 * and the resolution result, and calls goBack for every request code.
 */
package com.garlenex.ui.login

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import androidx.core.view.ViewCompat
import androidx.core.view.ViewGroupCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.helper.PlayServices
import com.garlenex.repository
import com.garlenex.util.AlertUtil
import com.garlenex.util.focusAndShowKeyboard
import com.garlenex.util.hideKeyboardThen
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.LogUtil
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.common.api.ResolvableApiException

/**
 * Registered as the TextWatcher for all four input fields, so one set of callbacks serves the
 * whole form.
 */
class SignupFragment : BaseLoginFragment(R.layout.fragment_signup), TextWatcher {

    override fun shouldShowClose() = false
    override fun shouldShowSignInPrompt() = false
    override fun shouldShowSignUpPrompt() = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    /**
     * Every keystroke in any watched field recomputes the enabled state of the submit button.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { updateSubmitButton() }
    override fun afterTextChanged(s: Editable?) {}

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)

        ViewCompat.setTransitionName(v.findViewById(R.id.emailLayout), getString(R.string.login_transition_email_field))
        ViewCompat.setTransitionName(v.findViewById(R.id.passwordLayout), getString(R.string.login_transition_password_field))
        // Marking each layout as a transition group makes it animate as a single unit during
        // transitions, not child by child.
        ViewGroupCompat.setTransitionGroup(v.findViewById<TextInputLayout>(R.id.confirmPasswordLayout), true)
        ViewGroupCompat.setTransitionGroup(v.findViewById<TextInputLayout>(R.id.zipcodeLayout), true)

        loginActivity?.setHeaderText(getString(R.string.lets_create_account))
        loginActivity?.setSignUpButtonText(getString(R.string.already_a_member_login))

        v.findViewById<TextInputEditText>(R.id.email)?.addTextChangedListener(this)
        v.findViewById<TextInputEditText>(R.id.password)?.addTextChangedListener(this)
        v.findViewById<TextInputEditText>(R.id.confirmPassword)?.addTextChangedListener(this)
        v.findViewById<TextInputEditText>(R.id.zipcode)?.addTextChangedListener(this)

        v.findViewById<Button>(R.id.signUpButton)?.setOnClickListener {
            submitForm()
        }

        // The keyboard action on the last field submits only when all four fields are filled, and
        // it returns true so the action is consumed either way.
        v.findViewById<TextInputEditText>(R.id.zipcode)?.setOnEditorActionListener { _, _, _ ->
            if(updateSubmitButton()) {
                submitForm()
            }
            true
        }

        // The email hint is asked for only on first creation, not when state is restored, so the
        // picker does not reappear after a configuration change; its answer arrives in
        // onActivityResult under emailRequestCode.
        if(savedInstanceState == null && activity != null) {
            PlayServices.Credentials.requestHint(loginActivity, LoginActivity.emailRequestCode)
        }

        updateSubmitButton()
    }

    /**
     * Undoes the listener registration done in onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        view?.findViewById<TextInputEditText>(R.id.email)?.removeTextChangedListener(this)
        view?.findViewById<TextInputEditText>(R.id.password)?.removeTextChangedListener(this)
        view?.findViewById<TextInputEditText>(R.id.confirmPassword)?.removeTextChangedListener(this)
        view?.findViewById<TextInputEditText>(R.id.zipcode)?.removeTextChangedListener(this)
    }

    /**
     * Returns true only when email, password, confirm password and zipcode all hold non-blank
     * text, and applies the same value to the button's enabled state.
     */
    private fun updateSubmitButton(): Boolean {
        val email = view?.findViewById<TextInputEditText>(R.id.email)
        val password = view?.findViewById<TextInputEditText>(R.id.password)
        val confirmpw = view?.findViewById<TextInputEditText>(R.id.confirmPassword)
        val zipcode = view?.findViewById<TextInputEditText>(R.id.zipcode)

        val enableSubmit = email?.text.isNotNullOrBlank() && password?.text.isNotNullOrBlank() && confirmpw?.text.isNotNullOrBlank() && zipcode?.text.isNotNullOrBlank()

        view?.findViewById<Button>(R.id.signUpButton)?.setEnabled(enableSubmit)

        return enableSubmit
    }

    override fun onChanged(result: LoginViewModel.Result?) {
        super.onChanged(result)
        when (result) {
            is LoginViewModel.Result.SignupResult -> {
                if(result.credentialSaved) {
                    analytics.trackPageView(Analytics.smartLockSavedCredentialsEvent)
                }
                loginActivity?.onAccountCreated()
                // Resetting the stored result to null means a later delivery of it falls into the
                // empty else branch and is not handled twice.
                viewModel.results().value = null
            }

            is LoginViewModel.Result.SignupError -> {
                goBack()
                when(val throwable = result.error) {
                    is ResolvableApiException -> {
                        try {
                            activity?.let {
                                // The resolution's outcome returns to onActivityResult under
                                // resolutionRequestCode, and that handler calls onAccountCreated.
                                throwable.startResolutionForResult(it, LoginActivity.resolutionRequestCode)
                                goNext()
                            }
                        } catch (sendEx: IntentSender.SendIntentException) {
                            // If the resolution intent cannot be sent, the flow skips it and goes
                            // straight on as if the account was created.
                            LogUtil.logError(fragmentTag, "Error finding resolution for credential error", sendEx)
                            loginActivity?.onAccountCreated()
                        }
                    }
                    else ->  {
                        // When a current user is already present, the error is treated as
                        // non-fatal and signup proceeds as successful.
                        if(repository.getCurrentUser() == null) {
                            showSignupError(throwable)
                        } else {
                            loginActivity?.onAccountCreated()
                        }
                    }
                }
                viewModel.results().value = null
            }
            else -> {}
        }
    }

    internal fun submitForm() {
        // All four layout errors are cleared first, so messages from an earlier attempt do not
        // linger.
        hideKeyboardThen()

        view?.findViewById<TextInputLayout>(R.id.emailLayout)?.error = null
        view?.findViewById<TextInputLayout>(R.id.passwordLayout)?.error = null
        view?.findViewById<TextInputLayout>(R.id.confirmPasswordLayout)?.error = null
        view?.findViewById<TextInputLayout>(R.id.zipcodeLayout)?.error = null

        // The check compares the raw strings, so "abc" against "abd" marks both password layouts
        // and sends nothing to the view model. If the password view is absent, the check is
        // skipped and signUp is called.
        if(view?.findViewById<TextInputEditText>(R.id.password) != null &&
           view?.findViewById<TextInputEditText>(R.id.password)?.text?.toString() !=
           view?.findViewById<TextInputEditText>(R.id.confirmPassword)?.text?.toString()
          ) {
            view?.findViewById<TextInputLayout>(R.id.passwordLayout)?.error =
                    getString(R.string.passwords_do_not_match)
            view?.findViewById<TextInputLayout>(R.id.confirmPasswordLayout)?.error =
                    getString(R.string.passwords_do_not_match)
        } else {
            viewModel.signUp(
                view?.findViewById<TextInputEditText>(R.id.email)?.text?.toString(),
                view?.findViewById<TextInputEditText>(R.id.password)?.text?.toString(),
                view?.findViewById<TextInputEditText>(R.id.zipcode)?.text?.toString()
            )
        }
    }

    /**
     * Puts the first message of each server error list on its matching field: base on email,
     * password on password, postalCode on zipcode. For example, a non-empty password list and an
     * empty base list mark only the password field, and no alert appears.
     */
    private fun showSignupError(e: Throwable) {
        val errors = AlertUtil.toErrorResponse(e)
        var errorIssued = false

        errors?.base?.let {
            if(it.isNotEmpty()) {
                view?.findViewById<TextInputLayout>(R.id.emailLayout)?.error =
                        it[0]
                errorIssued = true
            }
        }

        errors?.password?.let {
            if(it.isNotEmpty()) {
                view?.findViewById<TextInputLayout>(R.id.passwordLayout)?.error =
                        it[0]
                errorIssued = true
            }
        }

        errors?.postalCode?.let {
            if(it.isNotEmpty()) {
                view?.findViewById<TextInputLayout>(R.id.zipcodeLayout)?.error =
                        it[0]
                errorIssued = true
            }
        }

        // The generic alert appears only when no field-level message was shown.
        if(!errorIssued) {
            showErrorAlert(R.string.error_signup, e)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Whether the user accepts or cancels the resolution, the account counts as created; only
        // RESULT_OK is tracked in analytics.
        if(requestCode == LoginActivity.resolutionRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                analytics.trackPageView(Analytics.smartLockSavedCredentialsEvent)
            }
            loginActivity?.onAccountCreated()
        } else if(requestCode == LoginActivity.emailRequestCode && resultCode == Activity.RESULT_OK) {
            // The picked credential's id fills the email field, and focus moves to password so the
            // user can type it next.
            data?.getParcelableExtra<Credential>(Credential.EXTRA_KEY)?.let {
                view?.findViewById<TextInputEditText>(R.id.email)?.setText(it.id)
                view?.findViewById<TextInputEditText>(R.id.password)?.focusAndShowKeyboard()
            }
        }

        // Runs for every request code, including codes this method does not otherwise handle.
        goBack()
    }
}
