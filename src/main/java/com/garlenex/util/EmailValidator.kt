package com.garlenex.util

import androidx.core.util.PatternsCompat

/**
 * Checks an e-mail address against the platform's address pattern. Null or blank is not valid.
 */
object EmailValidator {
    fun isValid(email: CharSequence?) = email.isNotNullOrBlank() && PatternsCompat.EMAIL_ADDRESS.matcher(email).matches()
}
