/*
 * Holds the chosen sort option and the price, venue, neighborhood and category facet selections,
 * and parcels them so they survive saved state. Each field is written as a Serializable and read
 * back by CREATOR in the same order.
 */
package com.garlenex.model.data

import android.os.Parcel
import android.os.Parcelable
import com.garlenex.model.rest.hal.custom.FacetHalLink

data class SelectedFacets(
    var sortByFacet: FacetHalLink? = null,
    var priceFacets: ArrayList<FacetHalLink> = ArrayList(),
    var venueFacets: ArrayList<FacetHalLink> = ArrayList(),
    var neighborhoodFacets: ArrayList<FacetHalLink> = ArrayList(),
    var categoryFacets: ArrayList<FacetHalLink> = ArrayList()
) : Parcelable {
    // Parcelable: the older facets presenter keeps the selection in the saved state
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order here must match the read order in createFromParcel, or values land in
        // the wrong properties.
        parcel.writeSerializable(sortByFacet)
        parcel.writeSerializable(priceFacets)
        parcel.writeSerializable(venueFacets)
        parcel.writeSerializable(neighborhoodFacets)
        parcel.writeSerializable(categoryFacets)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SelectedFacets> {
            // The lists are never null when written, so the non-null casts hold; only sortByFacet
            // can read back as null.
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel) = SelectedFacets(
                parcel.readSerializable() as FacetHalLink?,
                parcel.readSerializable() as ArrayList<FacetHalLink>,
                parcel.readSerializable() as ArrayList<FacetHalLink>,
                parcel.readSerializable() as ArrayList<FacetHalLink>,
                parcel.readSerializable() as ArrayList<FacetHalLink>)

            override fun newArray(size: Int) = arrayOfNulls<SelectedFacets>(size)
        }
    }
}
