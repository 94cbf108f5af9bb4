/*
 * Parses HTML in legacy mode and trims whitespace at both ends; null gives null.
 */
package com.garlenex.util

object HtmlCompat {
    @Suppress("DEPRECATION")
    fun fromHtml2(html: String?) = html?.let {
        androidx.core.text.HtmlCompat.fromHtml(it, androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY).trim()
    }
}
