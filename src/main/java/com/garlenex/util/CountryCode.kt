/*
 * Country record of ISO code, name and dial prefix; its string form is just the name.
 */
package com.garlenex.util

data class CountryCode(
        val isoCode : String,
        val countryName: String,
        val numberPrefix: String
) {
    override fun toString() = countryName
}
