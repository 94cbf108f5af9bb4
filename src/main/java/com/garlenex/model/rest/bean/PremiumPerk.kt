package com.garlenex.model.rest.bean

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * PremiumProduct looks perks up by name and reads their value.
 */
@Parcelize
data class PremiumPerk(
    var name: String? = null,
    var value: Int = 0): Parcelable
