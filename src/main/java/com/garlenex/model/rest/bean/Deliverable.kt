/*
 * Carries a code and an image URL that Gson fills from JSON, with image_url mapped to imageUrl,
 * and that Android passes between components as a Parcelable.
 */
package com.garlenex.model.rest.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Deliverable(
    val code: String? = null,
    @SerializedName("image_url")
    val imageUrl: String? = null
):Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(imageUrl)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Deliverable> {
            // Arguments are evaluated left to right, so the reads follow the write order in
            // writeToParcel; reordering either side swaps code and imageUrl.
            override fun createFromParcel(parcel: Parcel) = Deliverable(parcel.readString(), parcel.readString())

            override fun newArray(size: Int) = arrayOfNulls<Deliverable>(size)
        }
    }
}
