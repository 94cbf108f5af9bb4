/*
 * Handles the password step of email login, serving both sign-in and sign-up as chosen by
 * loginViewModel.loginType. Typing re-checks the length rule, which enables or disables the submit
 * button. Submitting, by button or keyboard done action, passes only when that button is enabled.
 * It stores the password in the shared view model and then either moves on to the location step
 * for sign-up or calls loginViaEmail. The fragment also observes the shared loginResult and shows
 * password-related errors on the input field.
 */
package com.garlenex.ui.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.util.AlertUtil
import com.garlenex.util.focusAndShowKeyboard
import com.garlenex.util.hideKeyboardThen
import com.garlenex.util.setOnDoneAction
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class PasswordLoginFragment : LoginChildFragment(R.layout.fragment_password) {

    override fun getTransitionViewIds(): List<Int> {
        return listOf(R.id.root_layout, R.id.account_question_text, R.id.begin_login_text)
    }

    /**
     * The button is enabled from two characters up. For example, "a" has length 1 and stays
     * disabled, while "ab" has length 2 and is enabled.
     */
    fun updateSubmitButton() {
        val password: String = view?.findViewById<TextInputEditText>(R.id.password_edit_text)?.text.toString()
        val enabled = password.length >= 2
        view?.findViewById<Button>(R.id.submit_button)?.isEnabled = enabled
    }

    fun submit() {
        // Checking the enabled state makes the keyboard done action obey the same length rule as
        // the button.
        if (view?.findViewById<Button>(R.id.submit_button)?.isEnabled == true) {
            view?.findViewById<TextInputLayout>(R.id.password_input_layout)?.error = null
            val inputText = view?.findViewById<TextInputEditText>(R.id.password_edit_text)?.text.toString()
            loginViewModel.password = inputText
            // For sign-up, the account is not created here. The password waits in the view model
            // while the location step comes next.
            if (loginViewModel.loginType == LoginViewModel.LoginType.SIGNUP) {
                showFragment(LocationLoginFragment.newInstance())
            } else {
                loginViewModel.loginViaEmail(false)
            }
            hideKeyboardThen()
        }
    }

    /**
     * The screen reported to analytics depends on loginType, matching the texts set in
     * onViewCreated.
     */
    override fun onResume() {
        super.onResume()
        if (loginViewModel.loginType == LoginViewModel.LoginType.SIGNUP) {
            analytics.trackScreenView(this.activity, Analytics.signupCredentialsScreen)
        } else {
            analytics.trackScreenView(this.activity, Analytics.emailLoginScreen)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (loginViewModel.loginType == LoginViewModel.LoginType.SIGNUP) {
            view.findViewById<TextView>(R.id.title_text)?.setText(R.string.email_password_title_signup)
            view.findViewById<TextView>(R.id.account_question_text)?.setText(R.string.action_have_account_question)
            view.findViewById<Button>(R.id.submit_button)?.setText(R.string.action_signup_account)
            view.findViewById<TextView>(R.id.subtitle_text)?.setText(R.string.email_password_subtitle_signup)
        } else {
            view.findViewById<TextView>(R.id.title_text)?.setText(R.string.email_password_title_signin)
            view.findViewById<TextView>(R.id.account_question_text)?.setText(R.string.action_not_have_account_question)
            view.findViewById<Button>(R.id.submit_button)?.setText(R.string.action_signin_account)
            view.findViewById<TextView>(R.id.subtitle_text)?.setText(R.string.email_password_subtitle_signin)
        }

        view.findViewById<TextView>(R.id.email_text)?.text = loginViewModel.email

        val editText = view.findViewById<TextInputEditText>(R.id.password_edit_text)
        editText?.let {
            // The top padding is set to zero in a posted runnable, so it runs after the current
            // setup pass instead of inside onViewCreated.
            it.post {
                it.setPadding(it.paddingLeft, 0, it.paddingRight, it.paddingBottom)
            }
        }

        editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateSubmitButton()
            }
        })

        editText?.setOnDoneAction { submit() }

        // Clear any shown error and the entered password once the layout is ready
        view.findViewById<TextInputLayout>(R.id.password_input_layout)?.post {
            // Clearing the text fires onTextChanged, which runs updateSubmitButton and leaves the
            // button disabled.
            view.findViewById<TextInputLayout>(R.id.password_input_layout)?.error = null
            editText?.setText(null)
        }

        view.findViewById<TextView>(R.id.begin_login_text)?.setOnClickListener {
            showFragment(BeginLoginFragment.newInstance())
        }

        view.findViewById<Button>(R.id.submit_button)?.setOnClickListener {
            submit()
        }

        view.findViewById<TextView>(R.id.start_over_text)?.setOnClickListener {
            loginParentFragment?.startLogin(false)
        }

        // This sets the starting button state before any text is typed.
        updateSubmitButton()

        // Monitor the shared LoginResult so that a password failure is shown on the password field.
        loginViewModel.loginResult.observe(viewLifecycleOwner) { result ->
            when (result) {
                is LoginViewModel.LoginResult.LoginError -> {
                    // The match is case-sensitive and looks only for lowercase "password". Other
                    // errors are left in loginResult untouched, for other observers to handle.
                    if (result.error.message?.contains("password") == true) {
                        val error = AlertUtil.toAlertError(result.error)
                        val textInputLayout = getView()?.findViewById<TextInputLayout>(R.id.password_input_layout)
                        textInputLayout?.error = error?.message
                        // Resetting to null keeps the same error from being replayed onto the
                        // field when the view is recreated.
                        loginViewModel.loginResult.value = null
                    }
                }
                else -> {}
            }
        }

        // The password field takes focus at once so the user can start typing without tapping it.
        editText?.focusAndShowKeyboard()
    }
}
