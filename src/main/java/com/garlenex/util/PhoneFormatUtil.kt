/*
 * Formats phone numbers through Android's PhoneNumberUtils and keeps a list of country calling
 * codes built from libphonenumber's supported regions. The list is filled once, on the object's
 * first use, and stays fixed afterwards. Later locale changes therefore neither relabel nor
 * reorder it.
 */
package com.garlenex.util

import android.telephony.PhoneNumberUtils
import com.garlenex.app
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import java.util.Locale

object PhoneFormatUtil {

    private val phoneUtil = PhoneNumberUtil.createInstance(app)
    private val countryCodes = ArrayList<CountryCode>()

    init {
        for (region in phoneUtil.supportedRegions) {
            // Each region's name is localized into the default language, so the display names
            // follow the user's language.
            val lang = Locale.getDefault().language
            countryCodes.add(
                CountryCode(
                    region,
                    Locale(lang, region).displayCountry,
                    "+${phoneUtil.getCountryCodeForRegion(region)}"
                )
            )
        }

        // Sorting by that localized name means the list order depends on the device language.
        if (countryCodes.size > 1) {
            countryCodes.sortWith(compareBy { it.countryName })
        }
    }

    fun formatNumber(source: CharSequence?, countryIso: String?): CharSequence {
        if (source == null) return ""
        // When the formatter returns null, the unformatted input is returned as is.
        return PhoneNumberUtils.formatNumber(
            source.toString(),
            countryIso
        )?.trim() ?: source
    }

    fun formatNumberToE164(source: CharSequence?, defaultCountryIso: String?): CharSequence {
        if (source == null) return ""
        return PhoneNumberUtils.formatNumberToE164(
            source.toString(),
            defaultCountryIso
        )?.trim() ?: source
    }

    fun getCountryCodes(): List<CountryCode> {
        return countryCodes
    }

    fun findDefaultCountryCode(): CountryCode? {
        // Null when the default locale's country is not among the supported regions.
        return countryCodes.find { it.isoCode == Locale.getDefault().country }
    }

}
