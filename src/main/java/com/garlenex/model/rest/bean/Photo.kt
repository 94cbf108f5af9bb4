/*
 * Holds one photo's filename and its full-size and regular URLs, read from JSON and passed between
 * screens as a Parcel. The raw URLs are stored exactly as sent, and the public getters remove
 * every run of two backslashes each time they are read.
 */
package com.garlenex.model.rest.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Parcelable, as PhotoActivity receives the photos in its intent.
 */
data class Photo(@SerializedName("full_url") private val rawFullUrl: String? = null,
                 val filename: String? = null,
                 @SerializedName("url") private val rawUrl: String? = null) : Parcelable {

    val fullUrl: String?
        get() = rawFullUrl?.replace("\\\\", "")

    val url: String?
        get() = rawUrl?.replace("\\\\", "")

    /**
     * Prints the raw URLs, so the output can differ from fullUrl and url.
     */
    override fun toString() = "Photo(fullUrl=$rawFullUrl, filename=$filename, url=$rawUrl)"

    /**
     * The raw values are written, so the getters clean them again after restoring; this order must
     * match the reads in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(rawFullUrl)
        parcel.writeString(filename)
        parcel.writeString(rawUrl)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Photo> {
            override fun createFromParcel(parcel: Parcel) = Photo(parcel.readString(), parcel.readString(), parcel.readString())

            override fun newArray(size: Int) = arrayOfNulls<Photo>(size)
        }
    }

}
