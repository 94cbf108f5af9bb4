/*
 * ListingItem defines the kinds of row a listing can show: an event, a header with a title, a
 * subtitle and a total count, a list of recent search strings, and two marker rows that carry no
 * data. Each subtype implements Parcelable by hand. CREATOR.createFromParcel calls the subtype's
 * Parcel constructor, which must read fields in exactly the order writeToParcel wrote them. Marker
 * rows write nothing and come back as fresh instances.
 */
package com.garlenex.model.data

import android.os.Parcel
import android.os.Parcelable
import com.garlenex.model.rest.bean.Event

/**
 * A sealed class to hold a generic list of items of a listing
 */
sealed class ListingItem {
    /**
     * The event is nullable, and writeParcelable and readParcelable both handle null, so an item
     * built with no event comes back with listing as null.
     */
    data class EventListingItem(val listing: Event? = null) : ListingItem(), Parcelable {
        constructor(parcel: Parcel) : this(
            parcel.readParcelable(Event::class.java.classLoader)
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(listing, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Android looks up a static field named CREATOR to rebuild a Parcelable, so the companion
         * object must keep this name.
         */
        companion object CREATOR : Parcelable.Creator<EventListingItem> {
            override fun createFromParcel(parcel: Parcel): EventListingItem {
                return EventListingItem(parcel)
            }

            override fun newArray(size: Int): Array<EventListingItem?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class HeaderListingItem(
        val title: String? = null,
        val subtitle: String? = null,
        val totalSize: Int = 0
    ) : ListingItem(), Parcelable {
        /**
         * Reads the title, then the subtitle, then totalSize, which is the same order
         * writeToParcel writes them; reordering either side would put the wrong value in each
         * field.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readInt()
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(title)
            parcel.writeString(subtitle)
            parcel.writeInt(totalSize)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<HeaderListingItem> {
            override fun createFromParcel(parcel: Parcel): HeaderListingItem {
                return HeaderListingItem(parcel)
            }

            override fun newArray(size: Int): Array<HeaderListingItem?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class RecentSearchesListingItem(
        val recentSearches: MutableList<String> = arrayListOf()
    ) : ListingItem(), Parcelable {
        /**
         * Calls the no-argument constructor first so recentSearches starts as a new empty
         * ArrayList, then readStringList fills that list in place from the parcel.
         */
        constructor(parcel: Parcel) : this() {
            parcel.readStringList(recentSearches)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeStringList(recentSearches)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<RecentSearchesListingItem> {
            override fun createFromParcel(parcel: Parcel): RecentSearchesListingItem {
                return RecentSearchesListingItem(parcel)
            }

            override fun newArray(size: Int): Array<RecentSearchesListingItem?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * This is a plain class rather than a data class and holds no fields, so equality is by
     * identity and the parcel carries no bytes for it.
     */
    class PresetDateListingItem() : ListingItem(), Parcelable {
        constructor(parcel: Parcel) : this()

        override fun writeToParcel(parcel: Parcel, flags: Int) {
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<PresetDateListingItem> {
            override fun createFromParcel(parcel: Parcel): PresetDateListingItem {
                return PresetDateListingItem(parcel)
            }

            override fun newArray(size: Int): Array<PresetDateListingItem?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * Like PresetDateListingItem, this has no state; its Parcel constructor and writeToParcel do
     * nothing, and the type alone identifies the row.
     */
    class FeaturedCategoriesListingItem() : ListingItem(), Parcelable {
        constructor(parcel: Parcel) : this() {

        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<FeaturedCategoriesListingItem> {
            override fun createFromParcel(parcel: Parcel): FeaturedCategoriesListingItem {
                return FeaturedCategoriesListingItem(parcel)
            }

            override fun newArray(size: Int): Array<FeaturedCategoriesListingItem?> {
                return arrayOfNulls(size)
            }
        }


    }
}
