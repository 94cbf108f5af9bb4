/*
 * Holds one event, either parsed from the REST payload by the SerializedName keys or built from
 * the GraphQL fragments ListingCard and OtherListing through the secondary constructors, which
 * fill only part of the fields and leave the rest at their defaults. Fields marked @Embedded and
 * @Link hold nested resources and HAL links, and the link getters expose only their href. The
 * display helpers pick prices, descriptions and location text by walking fallback chains across
 * fields that may be null or blank. The star field is marked @Transient, and copyStars copies star
 * state in from another instance.
 */
package com.garlenex.model.rest.bean

import android.os.Parcel
import android.os.Parcelable
import com.garlenex.graphql.fragment.ListingCard
import com.garlenex.graphql.fragment.OtherListing
import com.garlenex.model.helper.JsonHelper
import com.garlenex.model.rest.Embedded
import com.garlenex.model.rest.Link
import com.garlenex.model.rest.Resource
import com.garlenex.model.rest.Starrable
import com.garlenex.model.rest.hal.HALLink
import com.garlenex.util.DateUtil
import com.garlenex.util.isNotNullOrBlank
import com.google.gson.annotations.SerializedName
import java.util.Random

/**
 * Every constructor parameter has a default, so the JVM class also gets a no-argument constructor.
 * As a data class, equals and hashCode cover every constructor property, including star and the
 * embedded lists.
 */
@Resource
data class Event(
    var id: Int = 0,
    @SerializedName("stars_count")
    var starsCount: Int = 0,
    @SerializedName("headline_as_html")
    var headlineAsHtml: String? = null,
    @SerializedName("headline_as_text")
    var headlineAsText: String? = null,
    @SerializedName("image_url")
    var imageUrl: String? = null,
    @SerializedName("url_slug")
    var urlSlug: String? = null,
    @Deprecated("Use getActualOurPrice()")
    @SerializedName("our_price_range")
    var ourPriceRange: String? = null,
    @Deprecated("Use getActualFullPrice()")
    @SerializedName("full_price_range")
    var fullPriceRange: String? = null,
    @SerializedName("additional_information_as_html")
    var additionalInformationAsHtml: String? = null,
    @SerializedName("highlights_as_html")
    var highlightsAsHtml: String? = null,
    @SerializedName("highlights_as_text")
    var highlightsAsText: String? = null,
    @Deprecated("Use getActualFullPrice()")
    @SerializedName("full_price")
    var fullPrice: String? = null,
    @Deprecated("Use getActualOurPrice()")
    @SerializedName("our_price")
    var ourPrice: String? = null,
    var title: String? = null,
    @SerializedName("analytics_ttg_id")
    var analyticsTTGId: Long? = null,
    @SerializedName("product_type")
    var productType: String? = null,
    @SerializedName("title_as_text")
    var titleAsText: String? = null,
    var image: String? = null,
    var rating: String? = null,
    var website: String? = null,
    var headline: String? = null,
    var supplier: Supplier? = null,
    var location: com.garlenex.model.rest.bean.Location? = null,
    @SerializedName("slideshow_media")
    var slideshowMedia: List<SlideshowMedia> = emptyList(),
    @SerializedName("goldstar_description_as_html")
    var goldstarDescriptionAsHtml: String? = null,
    @SerializedName("goldstar_description_as_text")
    var goldstarDescriptionAsText: String? = null,
    @SerializedName("organizer_description_as_html")
    var organizerDescriptionAsHtml: String? = null,
    @SerializedName("organizer_description_as_text")
    var organizerDescriptionAsText: String? = null,
    @SerializedName("goldstar_description")
    var goldstarDescription: String? = null,
    @SerializedName("organizer_description")
    var organizerDescription: String? = null,
    @SerializedName("has_discount")
    var hasDiscount: Boolean = false,
    @SerializedName("pricing_tags")
    var pricingTags: List<String> = ArrayList(),
    @SerializedName("value_tag")
    var valueTag: String? = null,
    @SerializedName("has_run_time?")
    var hasRunTime: Boolean = false,
    @SerializedName("run_time_hours")
    var runTimeHours: Int = 0,
    @SerializedName("run_time_minutes")
    var runTimeMinutes: Int = 0,
    @SerializedName("allow_purchase_cancellations?")
    var allowPurchaseCancellations: Boolean = false,
    @SerializedName("has_free_offers?")
    var hasFreeOffers: Boolean = false,
    @SerializedName("organizer_terms")
    var organizerTerms: String? = null,
    @SerializedName("donation?")
    var isDonation: Boolean = false,
    @SerializedName("lottery?")
    var isLottery: Boolean = false,
    @SerializedName("digital_line?")
    var isDigitalLine: Boolean = false,
    @SerializedName("title_as_plain_text")
    var titleAsPlainText: String? = null,
    @Transient
    override var star: Star? = null,
    @Embedded var venue: com.garlenex.model.rest.bean.Venue? = null,
    @Embedded var territory: com.garlenex.model.rest.bean.Territory? = null,
    @Embedded
    @SerializedName("upcoming_shows")
    var upcomingShows: List<com.garlenex.model.rest.bean.Show>? = null,
    @Embedded var categories: List<com.garlenex.model.rest.bean.Category> = ArrayList(),
    @Embedded
    @SerializedName("related_events")
    var relatedEvents: List<com.garlenex.model.rest.bean.Event> = ArrayList(),
    @Embedded
    @SerializedName("featured_reviews")
    var featuredReviews: List<com.garlenex.model.rest.bean.Review> = ArrayList(),
    @Embedded
    @SerializedName("ratings_summary")
    var ratingsSummary: com.garlenex.model.rest.bean.RatingsSummary? = null,
    @Embedded var artists: List<com.garlenex.model.rest.bean.Artist> = emptyList(),
    @Embedded var contests: List<com.garlenex.model.rest.bean.Contest> = emptyList(),
    @Link var self: com.garlenex.model.rest.hal.HALLink? = null,
    @Link var deal: com.garlenex.model.rest.hal.HALLink? = null,
    @Link var reviews: com.garlenex.model.rest.hal.HALLink? = null,
    @Link var photos: com.garlenex.model.rest.hal.HALLink? = null,
    @Link @SerializedName("venue_seating_chart") var venueSeatingChart: com.garlenex.model.rest.hal.HALLink? = null,
    @SerializedName("rush_active") var rushActive: Boolean = false
): Starrable, Parcelable {

	// The id comes from asEvent, then asListing, then 0. A null card still builds Location(null)
	// and HALLink(null), so location and self are set even then. The headline field receives the
	// HTML headline, not the text one.
	constructor(card: ListingCard?) : this(
        id = card?.asEvent?.id ?: card?.asListing?.id ?: 0,
        headlineAsHtml = card?.headlineAsHtml,
        headlineAsText = card?.headlineAsText,
        imageUrl = card?.imageUrl,
        fullPrice = card?.fullPrice,
        ourPrice = card?.ourPrice,
        title = card?.title,
        titleAsText = card?.titleAsText,
        headline = card?.headlineAsHtml,
        location = Location(card),
        valueTag = card?.valueTag,
        hasFreeOffers = card?.hasFreeOffers == true,
        upcomingShows = if (card == null) {
            // A null card leaves upcomingShows null rather than empty, so isSoldOut returns false
            // for it instead of true.
            null
        } else {
            // The event branch wins whenever asEvent has a non-null show list, even an empty one.
            // Only a null there falls through to the listing branch, and then to an empty list.
            card.asEvent?.upcomingShows?.map { show ->
                val format = DateUtil.instance.isoDateTimeFormat()
                // Any Throwable thrown while formatting the date leaves sortByDateAndTime null, so
                // one bad date does not abort mapping the whole card.
                Show(
                    id = show.id ?: 0,
                    dateAndTime = show.dateAndTime,
                    timeNote = show.timeNote,
                    ourPriceRange = show.ourPrice,
                    fullPriceRange = show.fullPrice,
                    sortByDateAndTime = try { format.format(show.date) } catch (t: Throwable) { null }
                )
            } ?: card.asListing?.upcomingShows?.map { show ->
                val format = DateUtil.instance.isoDateTimeFormat()
                // This mirrors the event mapping above field for field, so a change to one should
                // be made to both.
                Show(
                    id = show.id ?: 0,
                    dateAndTime = show.dateAndTime,
                    timeNote = show.timeNote,
                    ourPriceRange = show.ourPrice,
                    fullPriceRange = show.fullPrice,
                    sortByDateAndTime = try { format.format(show.date) } catch (t: Throwable) { null }
                )
            } ?: emptyList()
        },
        categories = card?.categories?.map { category ->
            Category(category.id)
        } ?: emptyList(),
        self = HALLink(card?.url)
    )

    // Maps only id, titles, location, shows and self. Shows are null when the listing or its
    // availableDatesAndTimes is null, and isSoldOut then reports false.
    constructor(listing: OtherListing?) : this(
        id = listing?.id ?: 0,
        title = listing?.title,
        titleAsText = listing?.titleAsText,
        location = Location(listing?.location),
        upcomingShows = listing?.availableDatesAndTimes?.map { Show(it) },
        self = HALLink(listing?.url)
    )

	// The range wins whenever it is non-null, even if blank, because elvis tests only for null.
	// With fullPriceRange null and fullPrice "$20", the result is "$20".
	fun getActualFullPrice(): String? {
		return fullPriceRange ?: fullPrice
	}

	// Same rule as getActualFullPrice: ourPriceRange if non-null, otherwise ourPrice.
	fun getActualOurPrice(): String? {
		return ourPriceRange ?: ourPrice
	}

	// This and the getters below return null when the link is absent or its href is null.
	val dealLink: String?
		get() = deal?.href

	val photosLink: String?
		get() = photos?.href

	val reviewsLink: String?
		get() = reviews?.href

	val selfLink: String?
		get() = self?.href

	val venueSeatingChartLink: String?
		get() = venueSeatingChart?.href

	// Returns the first non-blank value in this order: the goldstar HTML, text and plain fields,
	// then the organizer HTML and text fields. The final organizerDescription is returned
	// unchecked, so the result can still be null or blank.
	fun getDescription(): String? {
		return if (goldstarDescriptionAsHtml.isNotNullOrBlank()) {
			goldstarDescriptionAsHtml
		} else if (goldstarDescriptionAsText.isNotNullOrBlank()) {
			goldstarDescriptionAsText
		} else if (goldstarDescription.isNotNullOrBlank()) {
			goldstarDescription
		} else if (organizerDescriptionAsHtml.isNotNullOrBlank()) {
			organizerDescriptionAsHtml
		} else if (organizerDescriptionAsText.isNotNullOrBlank()) {
			organizerDescriptionAsText
		} else {
			organizerDescription
		}
	}

	// The venue address is used only when its locality and region are both non-blank, giving for
	// example "Portland, OR". Otherwise the location's locality and region are joined the same
	// way.
	fun getLocationName(): String {
		return if (venue?.address?.locality.isNotNullOrBlank() && venue?.address?.region.isNotNullOrBlank()) {
			venue?.address?.locality + ", " + venue?.address?.region
		} else {
			location?.locality + ", " + location?.region
		}
	}


	// With a venue address, a non-blank venue name and both locality and region, this yields "Hall
	// - Portland, OR" when singleLine is true, or "Hall", a newline and "Portland, OR" when it is
	// false. With the name but no full locality and region, the name alone is returned.
	fun getLocationNameWithVenueName(singleLine: Boolean = false): String? {
		val address = venue?.address
		if (address != null && venue?.name.isNotNullOrBlank()) {
			val venueName = venue?.name
			if (venue?.address?.locality.isNotNullOrBlank() && venue?.address?.region.isNotNullOrBlank()) {
				val separator = if (singleLine) " - " else "\n"
				val text = venueName?.let {
					it + separator + venue?.address?.locality + ", " + venue?.address?.region
				}
				if (text.isNotNullOrBlank()) {
					return text
				}
				// a blank venue line falls back to the location
			} else if (venueName.isNotNullOrBlank()) {
				return venueName
			}
		}
		// Reached when there is no venue address, the venue name is blank, or the built venue text
		// is blank.
		val locationName = location?.name
		// If the location name is null while locality and region are set, let yields null and the
		// method returns null. It does not fall back to the locality alone.
		if (location?.locality.isNotNullOrBlank() && location?.region.isNotNullOrBlank()) {
			val separator = if (singleLine) " - " else "\n"
			val text = locationName?.let {
				it + separator + location?.locality + ", " + location?.region
			}
			return if (text.isNotNullOrBlank()) {
				text
			} else {
				null
			}
		}
		// Without both locality and region, only a non-blank location name is returned.
		return if (locationName.isNotNullOrBlank()) {
			locationName
		} else {
			null
		}
	}

	// A null argument does nothing. The event's own star is overwritten, even with null. The venue
	// star is copied only when this event has a venue.
	fun copyStars(event: Event?) {
		if (event != null) {
			star = event.star
			venue?.star = event.venue?.star
			val eventArtist = event.artists.firstOrNull()
			// Only the other event's first artist is matched, by id, against this event's artists.
			// All other artists keep their current stars.
			artists.firstOrNull { it.id == eventArtist?.id }?.star = eventArtist?.star
		}
	}

	// Returns the first show with a matching id. The result is null when upcomingShows is null or
	// no show matches.
	fun getShowWithId(showId: Int): Show? = upcomingShows?.firstOrNull { it.id == showId }

    // category 78 marks online events
    fun isOnlineEvent(): Boolean = categories.any { it.id == 78 }

	// True when either raw price string ends with "sold out" in any case, for example "$25 - Sold
	// Out". Both fields are checked directly, whichever one getActualOurPrice would pick.
	fun isSoldOut(): Boolean {
		if (ourPrice?.endsWith("sold out", ignoreCase = true) == true) return true
		if (ourPriceRange?.endsWith("sold out", ignoreCase = true) == true) return true
		// Otherwise the answer is true only for an empty show list. A null list returns false.
		return upcomingShows?.isEmpty() ?: return false
	}

	// The Starrable identity is the event id, which is 0 for events built from a null card.
	override fun starId(): Int {
        return id
    }

    override fun starType(): String {
        return Starrable.eventType
    }

    // Parcelable, as the older screens put events in intents and arguments: written as its
    // JSON (JsonHelper.writeToParcel), which keeps every field, links and local stars included.
    override fun writeToParcel(parcel: Parcel, flags: Int) = JsonHelper.writeToParcel(this, parcel)

    // No file descriptors are written into the parcel, so the flags value is 0.
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Event> {
            // Reading must use the same JsonHelper format that writeToParcel writes, so the two
            // sides are changed together.
            override fun createFromParcel(parcel: Parcel) = JsonHelper.readFromParcel(parcel, Event::class.java)

            override fun newArray(size: Int) = arrayOfNulls<Event>(size)
        }

		/**
		 * The id is random in [0, Int.MAX_VALUE), so repeated mocks rarely share an id. The price
		 * ranges do not end in "sold out" and three shows are present, so isSoldOut returns false
		 * for the mock.
		 */
		fun createMockEvent(): Event = Event(
			id = Random().nextInt(Int.MAX_VALUE),
			pricingTags = listOf("full_price"),
			location = Location.createMockLocation(),
			supplier = Supplier.createMockSupplier(),
			venue = Venue.createMockVenue(),
			ratingsSummary = RatingsSummary(10),
			reviews = HALLink(href = "https://www.tickets.example/events/portland-or/donate-to-harvest-table-alliance/reviews"),
			self = HALLink(href = "https://www.tickets.example/events/portland-or/donate-to-harvest-table-alliance"),
			photos = HALLink(href = "https://www.tickets.example/events/51977/photos"),
			upcomingShows = listOf(Show.createMockShow(), Show.createMockShow(), Show.createMockShow()),
			starsCount = 14,
			headlineAsHtml = "Donate a Thanksgiving Meal Through Harvest Table Alliance",
			headlineAsText = "Donate a Thanksgiving Meal Through Harvest Table Alliance",
			imageUrl = "https://images.tickets.example/media/115/10/1447815631-harvest-table-alliance-thanksgiving.jpg",
			urlSlug = "portland-or/donate-to-harvest-table-alliance",
			ourPriceRange = "$10 - $120",
			fullPriceRange = "$10 - $120",
			highlightsAsHtml = "<p><a href=\"http://youtu.be/CwYNzlowp80\" target=\"_blank\">Watch a video</a> of Rabbi Daniel Moss discussing homelessness and Ticketbay&#8217;s Thanksgiving Appeal.</p>",
			title = "Donate to Harvest Table Alliance",
			titleAsText = "Donate to Harvest Table Alliance",
			rating = "5.0",
			website = "http://harvest-table-alliance.example",
			goldstarDescription = "Once again this Thanksgiving, we're partnering with Harvest Table Alliance to feed the human spirit by helping provide meals to people in need. Your donation is incredibly impactful in the community; a donation of $10 will provide a whopping 30 meals to those they serve throughout Oregon and Clark County, Washington. Harvest Table Alliance serves 270,000 people every month as Oregon continues to rank high nationally with food insecurity as 1 in 5 Oregonians struggle with access to adequate, nutritious and affordable food. You can contribute to eliminating hunger in Oregon with a donation of $10, $20 (60 meals) or $30 (90 meals), now through the end of Thanksgiving weekend with 100% of the money donated will go to Harvest Table Alliance's life-changing work.",
			organizerDescription = "Once again this Thanksgiving, we're partnering with Harvest Table Alliance to feed the human spirit by helping provide meals to people in need. Your donation is incredibly impactful in the community; a donation of $10 will provide a whopping 30 meals to those they serve throughout Oregon and Clark County, Washington. Harvest Table Alliance serves 270,000 people every month as Oregon continues to rank high nationally with food insecurity as 1 in 5 Oregonians struggle with access to adequate, nutritious and affordable food. You can contribute to eliminating hunger in Oregon with a donation of $10, $20 (60 meals) or $30 (90 meals), now through the end of Thanksgiving weekend with 100% of the money donated will go to Harvest Table Alliance's life-changing work."
		)
	}
}
