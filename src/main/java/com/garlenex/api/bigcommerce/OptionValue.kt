/*
 * Holds one option value's label, which is null when it is not supplied.
 */
package com.garlenex.api.bigcommerce

data class OptionValue(
    val label: String? = null
)
