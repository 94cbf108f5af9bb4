/*
 * Spinner adapter over the list from PhoneFormatUtil.getCountryCodes(), using the platform's
 * simple layouts for the closed spinner and for the drop-down rows.
 */
package com.garlenex.ui.checkout

import android.content.Context
import android.widget.ArrayAdapter
import com.garlenex.util.CountryCode
import com.garlenex.util.PhoneFormatUtil

class CountryCodeAdapter(context: Context) :
    ArrayAdapter<CountryCode>(
        context,
        android.R.layout.simple_spinner_item,
        PhoneFormatUtil.getCountryCodes()
    )
{
    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }

}
