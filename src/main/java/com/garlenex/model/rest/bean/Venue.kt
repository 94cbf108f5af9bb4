/*
 * Describes a venue that is filled from JSON through the Gson field-name mappings, from a GraphQL
 * venue fragment through the secondary constructor, or with mock data from the companion. It
 * supplies its id and venue type to Starrable. Getters derive display values from the raw fields:
 * a multi-line address, an HTML note on handicap seating, numeric coordinates and the hrefs of the
 * two links.
 */
package com.garlenex.model.rest.bean

import com.garlenex.graphql.fragment.VenueResult
import com.garlenex.model.rest.Embedded
import com.garlenex.model.rest.Link
import com.garlenex.model.rest.Resource
import com.garlenex.model.rest.Starrable
import com.garlenex.model.rest.hal.HALLink
import com.garlenex.util.isNotNullOrBlank
import com.google.gson.annotations.SerializedName
import java.util.Random

@Resource
data class Venue(
    var id: Int = 0,
    @SerializedName("stars_count")
    var starsCount: Int = 0,
    var capacity: Int = 0,
    @SerializedName("geocode_latitude")
    var geocodeLatitude: String? = null,
    @SerializedName("geocode_longitude")
    var geocodeLongitude: String? = null,
    @SerializedName("facebook_username")
    var facebookUsername: String? = null,
    @SerializedName("twitter_username")
    var twitterUsername: String? = null,
    @SerializedName("foursquare_id")
    var foursquareId: String? = null,
    @SerializedName("handicap_availability")
    var handicapAvailability: String? = null,
    @SerializedName("handicap_info")
    var handicapInfo: String? = null,
    @SerializedName("image_url")
    var imageUrl: String? = null,
    var name: String? = null,
    var phone: String? = null,
    var website: String? = null,
    var description: String? = null,
    var dbSuggested: Boolean = false,
    var neighborhood: String? = null,
    var address: Address? = null,

    @Transient
    override var star: Star? = null,

    @Embedded
    @SerializedName("upcoming_listings")
    var upcomingListings: List<Event> = mutableListOf(),

    @Link
    var self: HALLink? = null,
    @Link
    var tips: HALLink? = null

) : Starrable {

    /**
     * Starring keys on the venue id, so two venues with the same id share star identity.
     */
    override fun starId() = id

    override fun starType() = Starrable.venueType

    companion object {
        /**
         * Random.nextInt(bound) keeps id and capacity in 0 to Int.MAX_VALUE minus 1, so they are
         * never negative. Fields not passed keep their defaults: foursquareId, handicapInfo and
         * description stay null, star is null, and upcomingListings is empty.
         */
        fun createMockVenue(): Venue {
            val id = Random().nextInt(Integer.MAX_VALUE)
            val startsCount = 0
            val capacity = Random().nextInt(Integer.MAX_VALUE)
            val geocodeLatitude = "45.500000"
            val geocodeLongitude = "-122.600000"
            val facebookUsername = "riversidepantry"
            val twitterUsername = "riversidepantry"
            val handicapAvailability = "sometimes"
            val imageUrl = "https://images.example/media/images/000/007/608/1380813434-riversidepantry.jpg"
            val name = "Riverside Community Pantry"
            val phone = "555-010-0199"
            val website = "http://www.riverside-pantry.example"
            val dbSuggested = false
            val neighborhood = "East Side"
            val address = Address.createMockAddress()
            val self = HALLink("https://www.marquee.example/venues/portland-or/riverside-pantry")
            val tips = HALLink("https://www.marquee.example/venues/6275/tips")

            return Venue(
                id = id,
                starsCount = startsCount,
                capacity = capacity,
                geocodeLatitude = geocodeLatitude,
                geocodeLongitude = geocodeLongitude,
                facebookUsername = facebookUsername,
                twitterUsername = twitterUsername,
                handicapAvailability = handicapAvailability,
                imageUrl = imageUrl,
                name = name,
                phone = phone,
                website = website,
                dbSuggested = dbSuggested,
                neighborhood = neighborhood,
                address = address,
                self = self,
                tips = tips)
        }
    }

    /**
     * Each part is added only when it is non-blank, and a null address gives an empty string. For
     * example, street "1 Main St" with a blank extended part and "Springfield", "OR", "97000"
     * gives "1 Main St\nSpringfield, OR 97000". With only a street, trim() removes the trailing
     * newline.
     */
    val fullAddress: String
        get() = buildString {
            if (address?.streetAddress.isNotNullOrBlank())
                append("${address?.streetAddress}\n")
            if (address?.extendedAddress.isNotNullOrBlank())
                append("${address?.extendedAddress}\n")
            // Locality and region must both be present. If either is missing, the locality, region
            // and postal code are all left out.
            if (address?.locality.isNotNullOrBlank() && address?.region.isNotNullOrBlank()) {
                append("${address?.locality}, ${address?.region}")
                if (address?.postalCode.isNotNullOrBlank()) append(" ${address?.postalCode}")
            }
        }.trim()

    /**
     * Only the exact, case-sensitive values "never", "sometimes" and "always" produce a message.
     * Null or any other value gives "".
     */
    val handicapAvailabilityMessage: String
        get() = when (handicapAvailability) {
            "never" -> "<b>Handicap seating is not available at this venue through Marquee.</b>"
            "sometimes" -> "<b>Handicap seating may be available.</b><br>Please contact us " +
                    "before buying tickets to make arrangements."
            "always" -> "<b>Handicap seating is regularly available.</b><br>" +
                    "Please contact us after buying tickets by replying to your confirmation " +
                    "email to make arrangements."
            else -> ""
        }

    /**
     * Each coordinate is parsed on its own, and a null or unparseable value becomes 0.0. For
     * example, "abc" and "-122.6" give (0.0, -122.6). A missing value therefore cannot be told
     * apart from a real zero.
     */
    val coordinates: Pair<Double, Double>
        get() = (geocodeLatitude?.toDoubleOrNull() ?: 0.toDouble()) to
                (geocodeLongitude?.toDoubleOrNull() ?: 0.toDouble())

    /**
     * A null result gives id 0 and null text fields, but address is still built from Address(null)
     * rather than left null. Fields the fragment does not carry keep their defaults.
     */
    constructor(result: VenueResult?) : this(
        id = result?.id ?: 0,
        geocodeLatitude = result?.geocodeLatitude?.toString(),
        geocodeLongitude = result?.geocodeLongitude?.toString(),
        imageUrl = result?.image?.url,
        name = result?.name,
        website = result?.website,
        address = Address(result?.address)
    )

    /**
     * Each link getter returns null when its HALLink is null.
     */
    val selfLink: String? get() = self?.href
    val tipsLink: String? get() = tips?.href

}
