package com.garlenex.model.rest.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Data used to support secure entry.
 */
@Parcelize
data class SecureEntryData(val token: String? = null) : Parcelable
