/*
 * Fills the signup form's email, password and confirm-password fields with throwaway values when a
 * dialog button is clicked, then submits the form through SignupFragment.submitForm().
 */
package com.garlenex.ui.login

import android.content.DialogInterface
import com.google.android.material.textfield.TextInputEditText

import com.garlenex.R

/* Fills the signup form with test values and submits it. */
internal class FillTestDataClickListener(
    private val fragment: SignupFragment): DialogInterface.OnClickListener
{
    override fun onClick(dialog: DialogInterface?, which: Int) {
        fragment.view?.findViewById<TextInputEditText>(R.id.email)?.setText("${System.currentTimeMillis()}@email.com")
        fragment.view?.findViewById<TextInputEditText>(R.id.password)?.setText("password")
        fragment.view?.findViewById<TextInputEditText>(R.id.confirmPassword)?.setText("password")
        // A zipcode the user already typed is kept; only a blank field gets the default.
        if(fragment.view?.findViewById<TextInputEditText>(R.id.zipcode)?.text.isNullOrBlank()) {
            fragment.view?.findViewById<TextInputEditText>(R.id.zipcode)?.setText("90210")
        }
        fragment.submitForm()
    }
}
