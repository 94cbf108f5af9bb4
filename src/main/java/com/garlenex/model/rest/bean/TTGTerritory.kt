/*
 * Holds one territory record as parsed by Gson, with the JSON keys include_fees and seo_name
 * mapped onto camel-case properties. It can be written to an Android Parcel and rebuilt from one.
 * writeToParcel and CREATOR must handle the seven fields in the same order, because Parcel values
 * are read back by position. The companion also supplies a fixed sample instance.
 */
package com.garlenex.model.rest.bean

import android.os.Parcel
import android.os.Parcelable
import com.garlenex.model.rest.Resource
import com.google.gson.annotations.SerializedName

@Resource
data class TTGTerritory(
        var id: Int = 0,
        var name: String? = null,
        var abbr: String? = null,
        @SerializedName("include_fees")
        var includeFees: Boolean = false,
        var locale: String? = null,
        @SerializedName("seo_name")
        var seoName: String? = null,
        var timezone: String? = null
) : Parcelable {
        companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<TTGTerritory> {
                        // Reads the fields positionally in writeToParcel's order (id, name, abbr,
                        // fee flag, locale, seoName, timezone), so adding or moving a field means
                        // changing the constructor order, the writer and this reader together.
                        override fun createFromParcel(parcel: Parcel) = TTGTerritory(parcel.readInt(), parcel.readString(),
                                parcel.readString(), parcel.readInt() == 1, parcel.readString(), parcel.readString(), parcel.readString())

                        override fun newArray(size: Int) = arrayOfNulls<TTGTerritory>(size)
                }

                /**
                 * Territory.createMockTerritory nests this sample, so changing these values
                 * changes that mock too.
                 */
                fun createMockTTGTerritory(): TTGTerritory {
                        return TTGTerritory(
                                id = 5,
                                name = "Los Angeles + OC",
                                abbr = "LA + OC",
                                includeFees = false,
                                locale = "en_US",
                                seoName = "los-angeles",
                                timezone = "America/Los_Angeles"
                        )
                }
        }

        // Parcelable: carried inside a Territory
        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(id)
                parcel.writeString(name)
                parcel.writeString(abbr)
                // The boolean is stored as an int, and the reader treats only 1 as true.
                parcel.writeInt(if (includeFees) 1 else 0)
                parcel.writeString(locale)
                parcel.writeString(seoName)
                parcel.writeString(timezone)
        }

        override fun describeContents() = 0
}
