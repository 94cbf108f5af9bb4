/*
 * Formats amounts as US-locale currency, so 1234.5 becomes "$1,234.50"; Float is widened to Double
 * first.
 */
package com.garlenex.util

import java.text.NumberFormat
import java.util.Locale

object CurrencyUtil {
    fun formatCurrencyFloat(amount: Float): String = formatCurrency(amount.toDouble())
    fun formatCurrency(amount: Double): String = NumberFormat.getCurrencyInstance(Locale.US).let { format -> format.format(amount) }
}
