/*
 * Builds property objects and sends them as analytics track, screen and identify calls for
 * checkout, product, search, promotion, deep-link, install and auth actions. Each track method
 * assembles its event-specific keys, then copies in shared blocks: fixed retailer and locale
 * properties, plus location, product and show properties built from the domain objects passed in.
 * If segmentAnalytics() returns null, the call is skipped and nothing is sent. Several methods
 * return early without sending when a required location, user or claim is missing.
 */
package com.garlenex.analytics

import android.net.Uri
import com.garlenex.helper.FirebaseHelper
import com.garlenex.model.rest.bean.Claim
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.bean.Hold
import com.garlenex.model.rest.bean.PromoCard
import com.garlenex.model.rest.bean.Show
import com.garlenex.model.rest.bean.TTGTerritory
import com.garlenex.model.rest.bean.Territory
import com.garlenex.repository
import com.garlenex.segmentAnalytics
import com.garlenex.util.DateUtil
import com.garlenex.util.addAllItems
import com.garlenex.util.isNotNullOrBlank
import com.segment.analytics.kotlin.core.compat.Builders
import kotlinx.serialization.json.JsonObject
import java.util.Date

class SegmentHelper {
    /**
     * Fixed locale block that is merged into most events. It is built once per helper instance.
     */
    private val localeProperties: JsonObject = Builders.buildJsonObject {
        it.put("country", "US")
        it.put("currency", "USD")
        it.put("currency_symbol", "$")
        it.put("language", "en")
        it.put("locale", "en_US")
    }

    /**
     * Fixed retailer block that is merged into every track and screen call in this class,
     * including auth and link events.
     */
    private val retailerProperties: JsonObject = Builders.buildJsonObject {
        it.put("retailer_department_id", 1)
        it.put("retailer_department_name", "Owned")
        it.put("retailer_vertical_id", 1)
        it.put("retailer_vertical_name", "Owned")
        it.put("retailer_id", 1160)
        it.put("retailer_name", "Acme Tickets")
        it.put("retailer_pub_id", "acmetickets")
        it.put("point_of_sale", "android")
    }

    /**
     * Splits on single spaces, so "Ann Marie Lee" gives "Ann". With a leading double space the
     * trim removes it, but doubled inner spaces produce empty tokens.
     */
    private fun extractFirstName(fullName: String): String {
        return fullName.trim().split(" ").first().trim()
    }

    /**
     * Everything after the first token, so "Ann Marie Lee" gives "Marie Lee" and a one-word name
     * gives an empty string.
     */
    private fun extractLastName(fullName: String): String {
        return fullName.trim().split(" ").drop(1).joinToString(" ").trim()
    }

    private fun buildLinkProperties(uri: Uri, provider: String? = null): JsonObject {
        // Blank or missing UTM parameters are dropped, so "?utm_source=mail&utm_medium=" yields a
        // campaign of just {source: mail}.
        val campaign: JsonObject = Builders.buildJsonObject { props ->
            val params = listOf(
                "source" to uri.getQueryParameter("utm_source"),
                "medium" to uri.getQueryParameter("utm_medium"),
                "name" to uri.getQueryParameter("utm_campaign"),
                "term" to uri.getQueryParameter("utm_term"),
                "content" to uri.getQueryParameter("utm_content")
            ).filter { it.second.isNotNullOrBlank() }
            params.forEach { (key, value) -> props.put(key, value) }
        }

        return Builders.buildJsonObject { props ->
            props.put("url", uri.toString())
            retailerProperties.forEach { key, value -> props.put(key, value) }
            // The provider and campaign keys are added only when they carry content, so a bare
            // link sends only url plus the retailer keys.
            if (provider.isNotNullOrBlank()) props.put("provider", provider)
            if (campaign.isNotEmpty()) props.put("campaign", campaign)
        }
    }

    fun buildLocationProperties(territory: TTGTerritory): JsonObject {
        return Builders.buildJsonObject {
            it.put("location_abbr", territory.abbr)
            it.put("location_id", territory.id)
            it.put("location_includes_fees", territory.includeFees)
            it.put("location_name", territory.name)
            it.put("location_seo_name", territory.seoName)
            it.put("timezone", territory.timezone)
        }
    }

    fun buildProductProperties(event: Event): JsonObject {
        return Builders.buildJsonObject {
            it.put("product_id", event.analyticsTTGId)
            it.put("product_type", event.productType)
            it.put("product_name", event.titleAsPlainText)
            it.put("show_id", event.analyticsTTGId)
            it.put("show_name", event.titleAsPlainText)
        }
    }

    fun buildShowProperties(show: Show): JsonObject {
        val calendarDateAndTime = show.calendarDateAndTime
        // Milliseconds from now until the show's ISO date-time. A show with no date counts as 0.
        val millisBetween = if (calendarDateAndTime != null) (DateUtil.instance.isoDateTimeFormat().parse(calendarDateAndTime).time - Date().time) else 0L
        // Integer division truncates toward zero, so 36 hours ahead gives 1, and a show already
        // past gives zero or a negative count.
        val daysUntil = (millisBetween / (1000 * 60 * 60 * 24)).toInt()

        return Builders.buildJsonObject { json ->
            if (show.admissionType?.startsWith("open", ignoreCase = true) != true) {
                json.put("num_days_out", daysUntil)
                json.put("show_day_of_week", show.dayOfWeek)
                json.put("show_date", show.date)
                json.put("show_local_date", show.date)
                // "dated" admissions keep the day and date but omit daypart and local time. Every
                // other type gets both.
                if (show.admissionType?.startsWith("dated", ignoreCase = true) != true) {
                    json.put("show_daypart", show.daypart)
                    json.put("show_local_time", show.localShowTime)
                }
            }
        }
    }

    fun identify() {
        // Identify needs both a stored user and its id. Otherwise nothing is sent.
        val user = repository.getUser() ?: return
        val userId = user.ttgId ?: return
        // Remote config values are nested under a single "remote_config" trait rather than spread
        // as top-level traits.
        val remoteConfig: JsonObject = Builders.buildJsonObject {
            val remoteConfigEntries: JsonObject = Builders.buildJsonObject {
                FirebaseHelper.RemoteConfig.androidValues.forEach { (k, v) -> it.put(k, v) }
            }
            it.put("remote_config", remoteConfigEntries)
        }

        segmentAnalytics()?.identify(userId, remoteConfig)
    }

    fun trackCheckoutStarted(event: Event, show: Show, hold: Hold, isRushTicket: Boolean) {
        // Both a tracking location and at least one claim are required. Only the first claim is
        // used, for section_name.
        val trackingLocation = event.territory?.ttgLocation ?: return // Don't track events if location does not exist
        val claim: Claim = hold.claims.firstOrNull() ?: return // Don't track empty holds

        val locationProperties = buildLocationProperties(trackingLocation)
        val productProperties = buildProductProperties(event)
        val showProperties = buildShowProperties(show)

        val checkoutStartedProperties: JsonObject = Builders.buildJsonObject {
            it.put("admission_type", show.admissionType)
            it.put("delivery_text", show.fulfillmentInstructions)
            it.put("delivery_method_enum", show.ttgDeliveryMethodEnum)
            it.put("delivery_method_id", show.ttgDeliveryMethodId)
            it.put("provider_name", show.ttgProviderName)
            show.ttgProviderPlatformEnum?.let { platformEnum -> it.put("provider_platform_enum", platformEnum) }

            // Cart and hold share the same id with a "gse." prefix, e.g. hold 42 gives "gse.42".
            it.put("cart_id", "gse.${hold.id}")
            it.put("hold_id", "gse.${hold.id}")
            it.put("hold_time_allowed", hold.duration)

            it.put("num_tickets", hold.quantity)
            // Always reported as true here. The method itself does not check login state.
            it.put("is_logged_in", true)
            it.put("pub_id", segmentAnalytics()?.anonymousId())

            it.put("seat_selection_type", "BEST_AVAILABLE")
            it.put("section_name", claim.name)
            it.put("ticket_type", if (isRushTicket) "RUSH" else "REGULAR")

            // The shared blocks are copied in after the event-specific keys, in this order, so a
            // key repeated in a later block is put again over the earlier value.
            listOf(retailerProperties, localeProperties, locationProperties, productProperties, showProperties).forEach { properties ->
                properties.forEach { key, value -> it.put(key, value) }
            }
        }

        segmentAnalytics()?.track("Checkout Started", checkoutStartedProperties)
    }

    fun trackDeepLinkOpened(uri: Uri, provider: String? = null) {
        segmentAnalytics()?.track("Deep Link Opened", buildLinkProperties(uri, provider))
    }

    fun trackInstallAttributed(uri: Uri, provider: String?) {
        segmentAnalytics()?.track("Install Attributed", buildLinkProperties(uri, provider))
    }

    fun trackAuthEvent(event: LogEvent) {
        // Uses getCurrentUser, unlike identify, which uses getUser.
        val user = repository.getCurrentUser() ?: return // Don't track events for unauthenticated users

        val loginOrLogoutProperties: JsonObject = Builders.buildJsonObject {
            it.put("auth_type", "EMAIL")
            it.put("email", user.email)
            it.put("pub_id", segmentAnalytics()?.anonymousId())
            retailerProperties.forEach { key, value -> it.put(key, value) }

            val name = user.name
            // Name keys are sent only for a non-empty name. First and last names are each added
            // only when non-blank, so "Cher" sends first_name but no last_name.
            if (name != null && name != "") {
                it.put("name", name)
                val firstName = extractFirstName(name)
                if (firstName.isNotBlank()) it.put("first_name", firstName)
                val lastName = extractLastName(name)
                if (lastName.isNotBlank()) it.put("last_name", lastName)
            }
        }

        // The when is exhaustive over LOGIN and LOGOUT, so a new LogEvent value must be given a
        // name here.
        val eventName = when (event) {
            LogEvent.LOGIN -> "Logged In"
            LogEvent.LOGOUT -> "Logged Out"
        }

        segmentAnalytics()?.track(eventName, loginOrLogoutProperties)
    }

    fun trackProductClicked(event: Event) {
        val trackingLocation = event.territory?.ttgLocation ?: return // Don't track events if location does not exist
        // Skips only when the show list exists and is empty. A null list still tracks, with
        // admission_type null.
        if (event.upcomingShows?.isEmpty() == true) return

        val locationProperties = buildLocationProperties(trackingLocation)
        val productProperties = buildProductProperties(event)

        val productClickedProperties: JsonObject = Builders.buildJsonObject {
            // The admission type is taken from the first upcoming show only.
            it.put("admission_type", event.upcomingShows?.firstOrNull()?.admissionType)
            // The url is the repository's base URL, not a link to the product itself.
            it.put("url", repository.getBaseUrl())

            listOf(retailerProperties, localeProperties, locationProperties, productProperties).forEach {
                properties -> properties.forEach { key, value -> it.put(key, value) }
            }
        }

        segmentAnalytics()?.track("Product Clicked", productClickedProperties)
    }

    fun trackProductViewed(event: Event?) {
        val trackingLocation = event?.territory?.ttgLocation ?: return // Don't track events if location does not exist
        // Same rules as trackProductClicked: a location is required and an empty, non-null show
        // list suppresses the event.
        if (event?.upcomingShows?.isEmpty() == true) return

        val locationProperties = buildLocationProperties(trackingLocation)
        val productProperties = buildProductProperties(event)

        val productViewedProperties: JsonObject = Builders.buildJsonObject {
            it.put("admission_type", event.upcomingShows?.firstOrNull()?.admissionType)
            it.put("url", repository.getBaseUrl())

            listOf(retailerProperties, localeProperties, locationProperties, productProperties).forEach {
                    properties -> properties.forEach { key, value -> it.put(key, value) }
            }
        }

        segmentAnalytics()?.track("Product Viewed", productViewedProperties)

    }

    /**
     * Search events carry no location or product data, only the query plus the retailer and locale
     * blocks.
     */
    fun trackProductsSearched(query: String) {
        val productSearchProperties = Builders.buildJsonObject {
            it.put("query", query)

            listOf(retailerProperties, localeProperties).forEach {
                    properties -> properties.forEach { key, value -> it.put(key, value) }
            }
        }

        segmentAnalytics()?.track("Products Searched", productSearchProperties)
    }

    fun trackPromotionClicked(promoCard: PromoCard, source: String, territory: TTGTerritory?, index: Int) {
        // A null territory leaves out the location keys but still sends the event.
        val locationProperties = if (territory != null) buildLocationProperties(territory) else null
        val listOptional = listOf(retailerProperties, localeProperties, locationProperties)
        val list = listOptional.filterNotNull()
        val promoProperties: JsonObject = Builders.buildJsonObject {
            it.put("content_id", promoCard.contentfulId)
            it.put("content_name", promoCard.contentfulName)
            it.put("content_type", "PromoCard")
            it.put("image_url", promoCard.backgroundImageUrl)
            it.put("source", source)
            it.put("url", promoCard.ctaPath)
            // Position is 1-based, so the card at index 0 is reported as position 1.
            it.put("position", index + 1)
            list.forEach { properties -> properties.forEach { key, value -> it.put(key, value) } }
        }
        segmentAnalytics()?.track("Promotion Clicked", promoProperties)
    }

    fun trackScreen(screenName: String, territory: Territory?) {
        // Screen properties always include the retailer block. The locale block is added only
        // together with a location, so a screen without a territory location carries no locale
        // keys.
        val list = mutableListOf(retailerProperties)
        val trackingLocation = territory?.ttgLocation
        if (trackingLocation != null) {
            val locationProperties = buildLocationProperties(trackingLocation)
            val listOfNotNull = listOf(locationProperties, localeProperties)
            // The two blocks are appended in order, location then locale.
            list.addAllItems(*listOfNotNull.toTypedArray())
        }
        val homeHeaderSelectedProperties: JsonObject = Builders.buildJsonObject {
            list.forEach { properties -> properties.forEach { key, value -> it.put(key, value) } }
        }
        segmentAnalytics()?.screen(screenName, homeHeaderSelectedProperties)
    }

    fun trackShowTimeSelected(event: Event, show: Show, isRushTicket: Boolean) {
        // Unlike checkout, no hold or claim is needed here, only a tracking location.
        val trackingLocation = event.territory?.ttgLocation ?: return // Don't track events if location does not exist

        val locationProperties = buildLocationProperties(trackingLocation)
        val productProperties = buildProductProperties(event)
        val showProperties = buildShowProperties(show)

        val showTimeSelectedProperties: JsonObject = Builders.buildJsonObject {
            it.put("display_price", show.minOurPrice)
            // The promotion flag is always false from this method.
            it.put("has_promotion", false)
            it.put("admission_type", show.admissionType)
            it.put("ticket_type", if (isRushTicket) "RUSH" else "REGULAR")

            listOf(retailerProperties, localeProperties, locationProperties, productProperties, showProperties).forEach {
                properties -> properties.forEach { key, value -> it.put(key, value) }
            }
        }

        segmentAnalytics()?.track("Show Time Selected", showTimeSelectedProperties)
    }
}
