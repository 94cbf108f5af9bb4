/*
 * Shows a dialog that takes an email address and asks LoginViewModel to send a password reset,
 * then switches between an input panel, a progress panel and a response panel. The email field is
 * prefilled from the fragment arguments. The reset button is enabled only while the view model
 * accepts the email, and tapping it or pressing the keyboard action starts the request and enters
 * LOADING. The view model's result LiveData drives onChanged, which moves the dialog to FINISHED
 * or ERROR and then clears the result. viewState is carried across recreation through the base
 * fragment's saveState and restoreState.
 */
package com.garlenex.ui.login

import android.app.Dialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import android.os.Bundle
import com.google.android.material.textfield.TextInputEditText
import androidx.appcompat.app.AppCompatDialog
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.garlenex.R
import com.garlenex.analytics.Analytics
import com.garlenex.analytics
import com.garlenex.repository
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.util.AlertUtil
import com.garlenex.util.LogUtil
import com.garlenex.util.focusAndShowKeyboard
import com.garlenex.util.hideKeyboardThen

class ForgotPasswordDialogFragment : GoldstarBaseFragment(R.layout.dialog_forgot_password), Observer<LoginViewModel.Result?>, TextWatcher, TextView.OnEditorActionListener {
    private lateinit var viewModel: LoginViewModel
    private val stateKey = "viewState"

    enum class ViewState {
        NORMAL,
        LOADING,
        FINISHED,
        ERROR
    }

    var viewState: ViewState = ViewState.NORMAL
        get() = field
        set(value) {
            field = value
            this.dialog?.setCancelable(value == ViewState.LOADING)
            // Exactly one panel is visible at a time: NORMAL shows the input, LOADING shows the
            // progress bar, and FINISHED and ERROR share the response panel.
            view?.findViewById<RelativeLayout>(R.id.forgotPasswordLayout)?.visibility = if (value == ViewState.NORMAL) View.VISIBLE else View.GONE
            view?.findViewById<FrameLayout>(R.id.progressBarLayout)?.visibility = if (value == ViewState.LOADING) View.VISIBLE else View.GONE
            view?.findViewById<LinearLayout>(R.id.responseLayout)?.visibility = if (value == ViewState.FINISHED || value == ViewState.ERROR) View.VISIBLE else View.GONE
        }

    override fun restoreState(page: Map<String, Any?>) {
        super.restoreState(page)
        try {
            // A missing entry, or one that is not a ViewState, makes the cast yield null, so the
            // current state is kept.
            viewState = page[this.stateKey] as? ViewState ?: this.viewState
        } catch (exception: Exception) {
            LogUtil.logError(fragmentTag, "Error restoring instance state", exception)
        }
    }

    override fun saveState(): MutableMap<String, Any?> {
        val page = super.saveState()
        page[this.stateKey] = viewState
        return page
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The click and text listeners set up in onViewCreated read viewModel, which is only
        // assigned here.
        viewModel = ViewModelProvider(this, LoginViewModelFactory(requireActivity().application, repository)).get(LoginViewModel::class.java)
        viewModel.result.observe(this, this)
        val dialog = super.onCreateDialog(savedInstanceState)
        (dialog as? AppCompatDialog)?.supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        // Only a button or the back key can close the dialog, not a touch outside it.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        analytics.trackScreenView(activity, Analytics.forgotPasswordScreen)

        v.findViewById<Button>(R.id.resetButton)?.setOnClickListener {
            val email = v.findViewById<TextInputEditText>(R.id.email)?.text?.toString()?.trim()
            // The entered text is trimmed before it is checked, and an invalid address leaves the
            // click without effect.
            if (viewModel.isValidEmail(email)) {
                hideKeyboardThen(activity, null)
                viewModel.resetPassword(email)
                viewState = ViewState.LOADING
            }
        }

        v.findViewById<Button>(R.id.cancelButton)?.setOnClickListener {
            dismissAllowingStateLoss()
        }

        v.findViewById<Button>(R.id.okButton)?.setOnClickListener {
            // After an error, OK returns to the input panel so the user can retry. After success,
            // OK closes the dialog.
            if (viewState == ViewState.ERROR) {
                viewState = ViewState.NORMAL
            } else {
                dismissAllowingStateLoss()
            }
        }

        v.findViewById<TextInputEditText>(R.id.email)?.addTextChangedListener(this)
        val emailText = v.findViewById<TextInputEditText>(R.id.email)
        emailText?.setOnEditorActionListener(this)

        // The argument email is written only on first creation, so a recreated dialog does not
        // overwrite what the user typed.
        if (savedInstanceState == null) {
            val email = arguments?.getString(emailKey)
            v.findViewById<TextInputEditText>(R.id.email)?.setText(email)
        }

        // The keyboard is raised only when the input panel is the one shown.
        if (viewState == ViewState.NORMAL) {
            v.findViewById<TextInputEditText>(R.id.email)?.focusAndShowKeyboard()
        }
    }

    override fun onChanged(result: LoginViewModel.Result?) {
        when (result) {
            is LoginViewModel.Result.ResetPasswordResult -> {
                viewState = ViewState.FINISHED
                view?.findViewById<TextView>(R.id.responseMessageText)?.let {
                    val email = view?.findViewById<TextInputEditText>(R.id.email)?.text?.toString()?.trim()
                    it.text = getString(R.string.reset_password_email_sent, email)
                }
                // Clearing the result stops the same result from being handled again. The null
                // that this sets reaches onChanged and falls through to the empty else branch.
                viewModel.result.value = null
            }
            is LoginViewModel.Result.ResetPasswordError -> {
                viewState = ViewState.ERROR
                // If no message can be extracted from the error, the generic reset-password error
                // string is shown instead.
                AlertUtil.extractErrorMessage(result.error)?.let { message ->
                    view?.findViewById<TextView>(R.id.responseMessageText)?.text = message
                } ?: run {
                    view?.findViewById<TextView>(R.id.responseMessageText)?.setText(R.string.error_reset_password)
                }
                viewModel.result.value = null
            }
            else -> {}
        }
    }

    override fun afterTextChanged(s: Editable?) {
        // This runs after every edit, so the button's enabled state always follows the current
        // text.
        view?.findViewById<Button>(R.id.resetButton)?.isEnabled = viewModel.isValidEmail(s?.toString())
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Every editor action, whatever its actionId, goes through the reset button's click
        // handler, which still checks the email. Returning true consumes the action.
        view?.findViewById<Button>(R.id.resetButton)?.callOnClick()
        return true
    }

    companion object {
        private val emailKey: String = "email"
        /**
         * The email, which may be null, is stored under emailKey and read back in onViewCreated.
         */
        fun newInstance(email: String?): ForgotPasswordDialogFragment {
            val fragment = ForgotPasswordDialogFragment()
            val args = Bundle()
            args.putString(emailKey, email)
            fragment.arguments = args
            return fragment
        }
    }
}
