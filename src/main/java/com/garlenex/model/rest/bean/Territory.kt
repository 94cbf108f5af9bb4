/*
 * Holds a territory as parsed by Gson, with its TTGTerritory nested under the ttg_location key.
 * Territories sort by name, with unnamed ones last. A Territory can be written to an Android
 * Parcel, and the nested TTGTerritory is written inside it as its own Parcelable. The companion
 * builds fixed sample data: one territory, or a five-item list already in name order.
 */
package com.garlenex.model.rest.bean

import android.os.Parcel
import android.os.Parcelable
import com.garlenex.graphql.AutoSuggestQuery
import com.garlenex.model.rest.Embedded
import com.garlenex.model.rest.Resource
import com.google.gson.annotations.SerializedName

@Resource
data class Territory(
    var id: Int = 0,
    var name: String? = null,
    var slug: String? = null,
    var initials: String? = null,
    var timezone: String? = null,
    var latitude: String? = null,
    var longitude: String? = null,
    var popular: Boolean = false,
    @SerializedName("image_url")
    var imageUrl: String? = null,
    @Embedded
    @SerializedName("ttg_location")
    var ttgLocation: TTGTerritory? = null
) : Comparable<Territory>, Parcelable {

    // Only the id and name are taken from an auto-suggest result
    constructor(territory: AutoSuggestQuery.Territory?) : this(
        id = territory?.id ?: 0,
        name = territory?.name
    )

    /**
     * Null names sort after named ones, and two null names compare equal. Otherwise
     * String.compareTo orders the names case-sensitively. For example, "Orange County" against a
     * null name hits the first branch and returns -1, while "San Diego" against "San Jose" is
     * negative because 'D' comes before 'J'.
     */
    override fun compareTo(other: Territory): Int {
        return when {
            other.name == null -> if (name == null) 0 else -1
            name == null -> 1
            else -> (name ?: "").compareTo(other.name ?: "")
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Territory> {
            // Nine positional reads mirror writeToParcel's order, and the nested TTGTerritory is
            // read with its own class loader. When writeParcelable was given null, readParcelable
            // returns null here, so a missing ttgLocation survives the round trip.
            override fun createFromParcel(parcel: Parcel) = Territory(
                parcel.readInt(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readString(), parcel.readInt() == 1, parcel.readString(),
                parcel.readParcelable(TTGTerritory::class.java.classLoader))

            override fun newArray(size: Int) = arrayOfNulls<Territory>(size)
        }

        /**
         * This is a display-style timezone name, while the mock TTGTerritory uses the zone ID
         * "America/Los_Angeles", so the two timezone fields do not share a format.
         */
        private const val TIMEZONE_PACIFIC = "Pacific Time (US & Canada)"

        fun createMockTerritory(): Territory {
            return Territory(
                id = 1,
                name = "Los Angeles",
                slug = "los-angeles",
                initials = "LA",
                timezone = TIMEZONE_PACIFIC,
                latitude = "34.045071",
                longitude = "-118.24142",
                popular = false,
                imageUrl = "image.png",
                ttgLocation = TTGTerritory.createMockTTGTerritory()
            )
        }

        /**
         * There are five entries with ids 1 to 5, and all use the Pacific timezone. Only the first
         * has a ttgLocation, so the list covers both the nested and the null case. Its names are
         * already in compareTo order, so sorting it leaves it unchanged.
         */
        fun createMockTerritoryList(): List<Territory> {
            return listOf(
                createMockTerritory(),
                Territory(
                    id = 2,
                    name = "Orange County",
                    slug = "orange-county",
                    initials = "OC",
                    timezone = TIMEZONE_PACIFIC,
                    latitude = "33.725474",
                    longitude = "-117.911025",
                    popular = false,
                    imageUrl = "image.png",
                    ttgLocation = null
                ),
                Territory(
                    id = 3,
                    name = "San Diego",
                    slug = "san-diego",
                    initials = "SD",
                    timezone = TIMEZONE_PACIFIC,
                    latitude = "32.7211",
                    longitude = "-117.16431",
                    popular = false,
                    imageUrl = "image.png",
                    ttgLocation = null
                ),
                Territory(
                    id = 4,
                    name = "San Francisco",
                    slug = "san-francisco",
                    initials = "SF",
                    timezone = TIMEZONE_PACIFIC,
                    latitude = "37.793547",
                    longitude = "-122.419329",
                    popular = false,
                    imageUrl = "image.png",
                    ttgLocation = null
                ),
                Territory(
                    id = 5,
                    name = "San Jose",
                    slug = "san-jose",
                    initials = "SJ",
                    timezone = TIMEZONE_PACIFIC,
                    latitude = "37.334848",
                    longitude = "-121.98459",
                    popular = false,
                    imageUrl = "image.png",
                    ttgLocation = null
                )
            )
        }
    }

    // Parcelable: the older territory picker hands the chosen territory back in an Intent
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order must match createFromParcel's positional reads exactly. A swap between
        // two String fields would not fail, but it would silently exchange their values.
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(slug)
        parcel.writeString(initials)
        parcel.writeString(timezone)
        parcel.writeString(latitude)
        parcel.writeString(longitude)
        // The boolean is written as 1 or 0, and the reader treats only 1 as true.
        parcel.writeInt(if (popular) 1 else 0)
        parcel.writeString(imageUrl)
        // The flags are passed on to TTGTerritory.writeToParcel, and a null ttgLocation is written
        // as a null marker.
        parcel.writeParcelable(ttgLocation, flags)
    }

    override fun describeContents() = 0
}
