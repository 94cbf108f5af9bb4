/*
 * Collects the email that starts a login or, when opened in change-email mode, edits the stored
 * email instead. Every change to the email field re-validates it through the view model to enable
 * the login button. Both the button and the keyboard done action lead to attemptLogin, which only
 * proceeds while that button is enabled. Results of the login-type check arrive on the view
 * model's loginResult, where errors are shown under the field and each handled result is cleared.
 */
package com.garlenex.ui.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.util.AlertUtil
import com.garlenex.util.GeneralUtil
import com.garlenex.util.getColor
import com.garlenex.util.hideKeyboardThen
import com.garlenex.util.setClickableText
import com.garlenex.util.setOnDoneAction
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class BeginLoginFragment: LoginChildFragment(R.layout.fragment_begin_login)
{
    /**
     * Zeroes only the top padding of the email field and keeps its left, right and bottom padding.
     */
    private fun adjustTextPadding() {
        val emailEt = view?.findViewById<TextInputEditText>(R.id.emailEt)
        emailEt?.setPadding(emailEt.paddingLeft, 0, emailEt.paddingRight, emailEt.paddingBottom)
    }

    private fun onLoginClicked(view: View) {
        // In change-email mode the typed text replaces the view model's email and the fragment
        // pops itself, so the previous screen can read the new address; no login check is made.
        if (isChangingEmail) {
            hideKeyboardThen()
            loginViewModel.email = this.view?.findViewById<TextInputEditText>(R.id.emailEt)?.text.toString()
            parentFragmentManager.popBackStack()
        } else {
            attemptLogin()
        }
    }

    /**
     * Enables the button only when the view model accepts the current text as an email, and runs
     * on every keystroke and once after setup.
     */
    fun updateLoginButtonState() {
        view?.findViewById<Button>(R.id.loginButton)?.let { button ->
            button.isEnabled = loginViewModel.isValidEmail(view?.findViewById<TextInputEditText>(R.id.emailEt)?.text)
        }
    }

    fun attemptLogin() {
        view?.findViewById<Button>(R.id.loginButton)?.let { button ->
            if (button.isEnabled) {
                hideKeyboardThen()
                view?.findViewById<TextInputLayout>(R.id.emailTil)?.error = null
                // With no parent login fragment, the held offers fall back to an empty map and the
                // purchase group slug is null.
                loginViewModel.checkLoginType(view?.findViewById<TextInputEditText>(R.id.emailEt)?.text?.toString(),
                    loginParentFragment?.holdOffers ?: mapOf(),
                    loginParentFragment?.purchaseGroupSlug)
            }
        }
    }

    /**
     * Read from the arguments on each access; requireArguments throws when arguments is null, so
     * instances must come from newInstance.
     */
    val isChangingEmail: Boolean
        get() = requireArguments().getBoolean(changingEmailKey)

    override fun onResume() {
        super.onResume()
        analytics.trackScreenView(activity, Analytics.loginBeginScreen)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        // The watcher is attached before setText below, so filling the field from the view model
        // also refreshes the button state.
        view.findViewById<TextInputEditText>(R.id.emailEt)?.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateLoginButtonState()
            }
        })

        // Deferred so the padding is applied after the view is set up
        view.findViewById<TextInputEditText>(R.id.emailEt)?.let { emailEt ->
            emailEt.post {
                adjustTextPadding()
            }
        }

        view.findViewById<TextInputEditText>(R.id.emailEt)?.let { emailEt ->
            emailEt.setOnDoneAction {
                attemptLogin()
            }
        }

        view.findViewById<TextInputEditText>(R.id.emailEt)?.let { emailEt ->
            emailEt.setText(loginViewModel.email)
        }

        view.findViewById<Button>(R.id.loginButton)?.let { button ->
            button.setOnClickListener { onLoginClicked(it) }
        }

        view.findViewById<LinearLayout>(R.id.otherLoginOptionsLayout)?.let { ll ->
            ll.visibility = View.GONE
        }
        updateLoginButtonState()

        loginViewModel.loginResult?.observe(viewLifecycleOwner, { loginResult ->
            if (loginResult != null) when(loginResult) {
                is LoginViewModel.LoginResult.LoginMethodCheckError -> {
                    // Shows the message AlertUtil derives from the error under the field, or the
                    // generic unexpected-error string when it yields none.
                    view.findViewById<TextInputLayout>(R.id.emailTil)?.let { layout ->
                        val message = AlertUtil.toAlertError(loginResult.error)?.message
                        layout.error = message ?: getString(R.string.error_unexpected)
                    }
                    // Resetting to null marks the result as handled, so a later subscriber does
                    // not act on it again; the null check above skips that value.
                    loginViewModel.loginResult.value = null
                }
                is LoginViewModel.LoginResult.LoginMethodCheckSuccess -> {
                    loginViewModel.loginResult.value = null
                }
                else -> {}
            }
        })

        // The same string is passed as both the full text and its clickable part, so the whole
        // label opens the privacy policy in a custom tab.
        view.findViewById<TextView>(R.id.privacyPolicyText)?.let { txtView ->
            val policyString = getString(R.string.privacy_policy)
            txtView.setClickableText(policyString, policyString, true, getColor(R.color.text_bright)) {
                GeneralUtil.openUrlInCustomTab(activity, "https://www.eventtickets.example/us/privacy-policy")
            }
        }
    }

    companion object {
        private val changingEmailKey = "changingEmail"

        /**
         * Defaults to normal login; pass true to reuse the screen for editing the email, as the
         * forgot-password screen does.
         */
        fun newInstance(changingEmailAddress: Boolean = false): BeginLoginFragment {
            val fragment = BeginLoginFragment()
            val args = Bundle()
            args.putBoolean(changingEmailKey, changingEmailAddress)
            fragment.arguments = args
            return fragment
        }
    }
}
