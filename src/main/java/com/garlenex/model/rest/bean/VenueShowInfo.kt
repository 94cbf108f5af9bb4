package com.garlenex.model.rest.bean

data class VenueShowInfo(
    val eventTitle: String? = null,
    val eventLink: String? = null,
    val eventId: Int = 0,
    val showDateAndTime: String? = null,
    var showTimeMillis: Long = 0,
    val showLink: String? = null,
    val price: String? = null
) : Comparable<VenueShowInfo> {
    /**
     * Ordering uses only showTimeMillis, so shows at the same millisecond compare as 0 even when
     * their other fields differ.
     */
    override fun compareTo(other: VenueShowInfo) = when {
        showTimeMillis > other.showTimeMillis -> 1
        showTimeMillis == other.showTimeMillis -> 0
        else -> -1
    }
}
