/*
 * Lets the user set a new password for the reset link passed in its arguments. Typing re-checks
 * the password length to enable submit. Both the submit button and the keyboard done action go
 * through submitNewPassword, which sends the link and password to the view model. A
 * ResetPasswordError arriving on loginResult is shown under the password field and then cleared,
 * while other results are ignored here.
 */
package com.garlenex.ui.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.garlenex.R
import com.garlenex.util.AlertUtil
import com.garlenex.util.focusAndShowKeyboard
import com.garlenex.util.hideKeyboardThen
import com.garlenex.util.setOnDoneAction
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class ChangePasswordFragment: LoginChildFragment(R.layout.fragment_change_password) {
    /**
     * Nullable because getString returns null for an absent key, although newInstance always
     * stores one.
     */
    val resetLink: String?
        get() = requireArguments().getString(resetLinkKey)

    private fun onSubmitClicked(view: View) {
        submitNewPassword()
    }

    private fun onBackClicked(view: View) {
        parentFragmentManager.popBackStack()
    }

    /**
     * Requires at least four characters; a missing field or null text counts as length 0, so the
     * button stays disabled.
     */
    fun updateSubmitButtonState() {
        view?.findViewById<Button>(R.id.submitButton)?.let { button ->
            button.isEnabled = (view?.findViewById<TextView>(R.id.passwordEt)?.text?.length ?: 0) >= 4
        }
    }



    /**
     * Does nothing while the button is disabled, so the done action follows the same length rule
     * as the button.
     */
    fun submitNewPassword() {
        view?.findViewById<Button>(R.id.submitButton)?.let { button ->
            if (button.isEnabled) {
                hideKeyboardThen()
                view?.findViewById<TextInputLayout>(R.id.passwordTil)?.error = null
                loginViewModel.resetPassword(resetLink, view?.findViewById<TextView>(R.id.passwordEt)?.text.toString())
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextInputEditText>(R.id.passwordEt)?.let { passwordEt ->
            passwordEt.setOnDoneAction {
                submitNewPassword()
            }
        }

        view.findViewById<TextView>(R.id.passwordEt)?.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateSubmitButtonState()
            }
        })
        view.findViewById<Button>(R.id.submitButton)?.let { button -> button.setOnClickListener { onSubmitClicked(it) } }
        view.findViewById<Button>(R.id.backButton)?.let { button -> button.setOnClickListener { onBackClicked(it) } }

        loginViewModel.loginResult?.observe(viewLifecycleOwner, { loginResult ->
            if (loginResult != null) when(loginResult) {
                is LoginViewModel.LoginResult.ResetPasswordError -> {
                    val message = AlertUtil.toAlertError(loginResult.error)?.message
                    // When AlertUtil gives no message this assigns null, which clears the field's
                    // error rather than showing a generic one.
                    view.findViewById<TextInputLayout>(R.id.passwordTil)?.error = message
                    // Clearing marks the error as handled so a later observer does not show it
                    // again.
                    loginViewModel.loginResult.value = null
                }
                else -> {}
            }
        })

        updateSubmitButtonState()
        // Focusing comes last, after the listeners and button state are set, so the keyboard opens
        // on a ready form.
        view.findViewById<TextInputEditText>(R.id.passwordEt)?.let { passwordEt -> passwordEt.focusAndShowKeyboard() }
    }

    companion object {
        private val resetLinkKey = "resetLink"

        fun newInstance(resetLink: String): ChangePasswordFragment {
            val fragment = ChangePasswordFragment()
            val args = Bundle()
            args.putString(resetLinkKey, resetLink)
            fragment.arguments = args
            return fragment
        }
    }
}
