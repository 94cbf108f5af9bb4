/*
 * An error's optional title and its required message, which may itself be null.
 */
package com.garlenex.util

data class Error(val title: String? = null, val message: String?)
