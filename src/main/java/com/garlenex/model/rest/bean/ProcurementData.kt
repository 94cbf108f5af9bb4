package com.garlenex.model.rest.bean

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * Parcelable so it can travel in a Bundle; any field may be absent.
 */
@Parcelize
data class ProcurementData(
        val section: String? = null,
        val row: String? = null,
        val seat: String? = null,
        @SerializedName("secure_entry_data")
        val secureEntryData: SecureEntryData? = null
) : Parcelable
