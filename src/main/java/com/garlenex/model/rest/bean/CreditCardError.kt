package com.garlenex.model.rest.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Both lists start empty, so callers can read or append without null checks.
 */
@Parcelize data class CreditCardError(
    var cvv: MutableList<String> = arrayListOf(),
    var base: MutableList<String> = arrayListOf()
) : Parcelable
