package com.garlenex.model.rest.bean

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Parcelable so it can be passed in a Bundle; imageUrl reads the JSON key image_url.
 */
@Parcelize
data class Deliverable(
    val code: String? = null,
    @SerializedName("image_url")
    val imageUrl: String? = null
):Parcelable
