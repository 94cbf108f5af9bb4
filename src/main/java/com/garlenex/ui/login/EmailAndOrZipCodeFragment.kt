/*
 * A modal dialog that asks for an email, a zip code or both, depending on a mode passed in its
 * arguments, and hands the entered values back. onCreateDialog resolves the mode and sets the
 * title. onViewCreated then reads the mode to hide the unneeded field, and the text watcher uses
 * it to enable submit only when the required fields look valid. Submit and cancel report to the
 * target fragment when one is set, otherwise to a LoginActivity host, and then dismiss.
 */
package com.garlenex.ui.login

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.util.hideKeyboardThen
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.isValidZipCode
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class EmailAndOrZipCodeFragment : GoldstarBaseFragment(R.layout.fragment_zip), TextWatcher {

    private val zipcode: TextInputEditText? get() = view?.findViewById(R.id.zipcode)
    private val email: TextInputEditText? get() = view?.findViewById(R.id.email)
    private val zipcodeLayout: TextInputLayout? get() = view?.findViewById(R.id.zipcodeLayout)
    private val emailLayout: TextInputLayout? get() = view?.findViewById(R.id.emailLayout)
    private val submitButton: Button? get() = view?.findViewById(R.id.submitButton)

    // current mode
    private var currentMode: Int = 0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // On first creation the mode comes from the argument, defaulting to both mode when the key
        // is missing. On recreation the saved state is checked first and the argument is the
        // fallback. Example: requireFields 1 gives zipcode mode and the zipcode title.
        currentMode = if (savedInstanceState == null) {
            arguments?.getInt(getRequireFieldsKey(), getBothMode()) ?: currentMode
        } else {
            savedInstanceState.getInt(getRequireFieldsKey(), arguments?.getInt(getRequireFieldsKey(), getBothMode()) ?: currentMode)
        }
        if (currentMode == getEmailMode()) {
            dialog.setTitle(R.string.email_required)
        } else if (currentMode == getZipcodeMode()) {
            dialog.setTitle(R.string.zipcode_required)
        } else if (currentMode == getBothMode()) {
            dialog.setTitle(R.string.email_zipcode_required)
        }
        // Back presses and outside touches cannot close the dialog, so it ends only through the
        // cancel or submit buttons.
        isCancelable = false
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)

        analytics.trackScreenView(activity, Analytics.emailZipCodeScreen)

        zipcode?.addTextChangedListener(this)
        email?.addTextChangedListener(this)
        v.findViewById<Button>(R.id.cancelButton)?.setOnClickListener { cancel() }
        submitButton?.setOnClickListener { submit() }
        // onCreateDialog has already run by this point, so currentMode is resolved; both mode
        // hides neither field.
        if (currentMode == getEmailMode()) {
            zipcodeLayout?.visibility = View.GONE
        } else if (currentMode == getZipcodeMode()) {
            emailLayout?.visibility = View.GONE
        }
        // The error text is shown under the zip field only, and never in email-only mode.
        if (arguments?.getString(getErrorKey()) != null && currentMode != getEmailMode()) {
            zipcodeLayout?.error = arguments?.getString(getErrorKey())
        }
        // On recreation the text fields restore their own contents, so argument values are applied
        // only the first time.
        if (savedInstanceState == null) {
            zipcode?.setText(arguments?.getString(getZipcodeKey()))
            email?.setText(arguments?.getString(getEmailKey()))
        }
        // Sets the initial button state even when no text change has fired.
        updateSubmitButton()
    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        updateSubmitButton()
    }

    private fun updateSubmitButton() {
        val valid = if (currentMode == getZipcodeMode()) {
            isValidZipCode(zipcode?.text)
        } else if (currentMode == getEmailMode()) {
            email?.text.isNotNullOrBlank() && email?.text.toString().contains("@") && email?.text.toString().contains(".")
        } else if (currentMode == getBothMode()) {
            isValidZipCode(zipcode?.text) && email?.text.isNotNullOrBlank() && email?.text.toString().contains("@") && email?.text.toString().contains(".")
        } else {
            true
        }
        // Disabling the button, not just recolouring it, is what blocks a submit with invalid
        // input.
        if (valid) {
            submitButton?.setTextColor(Color.parseColor("#0171a9"))
            submitButton?.isEnabled = true
        } else {
            submitButton?.setTextColor(Color.parseColor("#777777"))
            submitButton?.isEnabled = false
        }
    }

    private fun cancel() {
        // With neither a target fragment nor a LoginActivity host, cancel only dismisses, without
        // reporting.
        if (targetFragment != null) {
            targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_CANCELED, Intent())
        } else if (activity is LoginActivity) {
            (activity as LoginActivity).onCredentialResult(Activity.RESULT_CANCELED, null)
        }
        dismiss()
    }

    private fun submit() {
        zipcode?.let { it.hideKeyboardThen() }
        email?.let { it.hideKeyboardThen() }
        zipcodeLayout?.error = null
        emailLayout?.error = null
        var returnedZip: String? = null
        var returnedEmail: String? = null
        // Fields outside the current mode stay null, so zipcode mode, for example, sends a null
        // email extra.
        if (currentMode == getZipcodeMode()) {
            returnedZip = zipcode?.text.toString()
        } else if (currentMode == getEmailMode()) {
            returnedEmail = email?.text.toString()
        } else if (currentMode == getBothMode()) {
            returnedZip = zipcode?.text.toString()
            returnedEmail = email?.text.toString()
        }
        val data = Intent()
        data.putExtra(getZipcodeKey(), returnedZip)
        data.putExtra(getEmailKey(), returnedEmail)
        if (targetFragment != null) {
            targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, data)
        } else if (activity is LoginActivity) {
            (activity as LoginActivity).onCredentialResult(Activity.RESULT_OK, data)
        }
        dismiss()
    }

    companion object {

        // modes
        private const val EMAIL_MODE = 0
        private const val ZIPCODE_MODE = 1
        private const val BOTH_MODE = 2

        // bundle keys
        private const val REQUIRE_FIELDS_KEY = "requireFields"
        private const val ZIPCODE_KEY = "zipcode"
        private const val EMAIL_KEY = "email"
        private const val ERROR_KEY = "error"

        fun getEmailMode(): Int {
            return EMAIL_MODE
        }

        fun getZipcodeMode(): Int {
            return ZIPCODE_MODE
        }

        fun getBothMode(): Int {
            return BOTH_MODE
        }

        fun getRequireFieldsKey(): String {
            return REQUIRE_FIELDS_KEY
        }

        fun getZipcodeKey(): String {
            return ZIPCODE_KEY
        }

        fun getEmailKey(): String {
            return EMAIL_KEY
        }

        fun getErrorKey(): String {
            return ERROR_KEY
        }

        /**
         * requiredFields is expected to be one of getEmailMode, getZipcodeMode or getBothMode. The
         * email and zipcode values prefill the fields on first creation, and error appears under
         * the zip field.
         */
        fun newInstance(requiredFields: Int, error: String?, email: String?, zipcode: String?): EmailAndOrZipCodeFragment {
            val args = Bundle()
            args.putInt(getRequireFieldsKey(), requiredFields)
            args.putString(getErrorKey(), error)
            args.putString(getEmailKey(), email)
            args.putString(getZipcodeKey(), zipcode)
            val fragment = EmailAndOrZipCodeFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
