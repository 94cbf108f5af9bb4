/*
 * Wraps one Snowplow Tracker in a lazily created singleton and turns app actions into analytics
 * events through named methods. Most methods pass through trackStructuredEvent, which builds a
 * Structured event from a category, an action and an optional label, property and value.
 * Event-list activity goes through trackActivity into a self-describing event under one fixed
 * schema, while purchases and screen views build their own event types. The init block sets up the
 * emitter, subject and tracker once, and chooses a plain-http local collector in the LOCAL
 * environment. Validation errors arrive as nested JSON, which trackJsonObject and trackJsonArray
 * walk recursively, sending one event for each leaf value.
 */
package com.garlenex.analytics

import android.app.Activity
import android.content.Context
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat
import com.garlenex.api.ApiPreferences
import com.garlenex.model.GoldstarEnvironment
import com.garlenex.model.rest.bean.Category
import com.garlenex.model.rest.bean.Territory
import com.garlenex.util.AlertUtil
import com.snowplowanalytics.snowplow.tracker.DevicePlatforms
import com.snowplowanalytics.snowplow.tracker.Emitter
import com.snowplowanalytics.snowplow.tracker.Subject
import com.snowplowanalytics.snowplow.tracker.Tracker
import com.snowplowanalytics.snowplow.tracker.emitter.RequestSecurity
import com.snowplowanalytics.snowplow.tracker.events.EcommerceTransaction
import com.snowplowanalytics.snowplow.tracker.events.ScreenView
import com.snowplowanalytics.snowplow.tracker.events.SelfDescribing
import com.snowplowanalytics.snowplow.tracker.events.Structured
import com.snowplowanalytics.snowplow.tracker.payload.SelfDescribingJson
import com.snowplowanalytics.snowplow.tracker.utils.LogLevel
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The constructor is private, so instances come only from getInstance in the companion object.
 */
class SnowplowUtil private constructor(context: Context) {

    /**
     * trackRecommendationClick sends the constant's toString as the property, so Venues is
     * reported as "Venues" and renaming a constant changes the reported text.
     */
    enum class SearchSuggestion {
        Events,
        Categories,
        Venues,
        Territories
    }

    /**
     * Because the class is sealed, the when in trackFilterAdded covers every subclass without an
     * else branch, and adding a subclass makes that when fail to compile until it gets a branch.
     */
    sealed class Filter {
        class Category(val category: String): Filter()
        class Date(val date: String): Filter()
        class Venue(val venue: String): Filter()
        class Price(val price: String): Filter()
        class Neighborhood(val neighborhood: String): Filter()
        class Sort(val sort: String): Filter()
    }

    private val openAction = "open"

    fun trackUserFollowed() = trackStructuredEvent(userCategory, Analytics.followedUserEvent)

    /**
     * Only a Category item adds its name as the property; other items leave it null. The index is
     * sent as the numeric value, so index 2 becomes 2.0.
     */
    fun trackSectionClicked(sectionName: String, sectionIndex: Int, item: Any? = null) {
        val name = if (item is Category) item.name else null
        trackStructuredEvent(discoverCategory, "Clicked Section Event Card", sectionName, name, sectionIndex.toDouble())
    }

    fun trackCategoryViewed(categoryName: String?) = trackStructuredEvent(eventCategory, Analytics.moreToExploreCategoryEvent, "Category", categoryName)

    fun trackPushNotification(pushNotificationType: String?) = trackStructuredEvent(pushNotificationsCategory, Analytics.openedPushNotificationEvent, "pushNotificationType", pushNotificationType)

    /**
     * The transaction carries only the order id and total, with an empty item list.
     */
    fun trackPurchase(purchaseId: String, revenue: Double) = tracker.track(EcommerceTransaction.builder().orderId(purchaseId).totalValue(revenue).items(listOf()).build())

    fun trackEnabledToggle(enabled: Boolean) = trackStructuredEvent(userCategory, Analytics.userEnabledPushNotificationsEvent, "Enabled", enabled.toString())

    fun trackRecentlySearchedClick() = trackStructuredEvent(listingsSearchCategory, "Clicked Recently Searched")

    /**
     * An id of 0 means no id, so the screen view is sent with its name alone.
     */
    fun trackScreenView(screen: String, id: Int) {
        val builder = ScreenView.builder().name(screen)

        if (id != 0) {
            builder.id(id.toString())
        }

        tracker.track(builder.build())
    }

    fun trackSearch(query: String) = trackStructuredEvent(listingsSearchCategory, "Searched", query)

    fun trackNoResultsViewed() = trackStructuredEvent(listingsCategory, "Viewed No Results")

    /**
     * The category here is searchAction ("search") and the action is openAction ("open").
     */
    fun trackSearchOpen() = trackStructuredEvent(searchAction, openAction)

    fun trackRecommendationClick(type: SearchSuggestion) = trackStructuredEvent(listingsSearchCategory, "Clicked Recommendations", "Recommendations", type.toString())

    /**
     * The action is shareName followed by " Share", so "Email" gives "Email Share". The title
     * becomes the label and shareType the property.
     */
    fun trackShare(title: String?, shareType: String?, shareName: String?) = trackStructuredEvent(sharingCategory, shareName + " Share", title, shareType)

    fun trackUserUnfollowed() = trackStructuredEvent(userCategory, Analytics.unfollowedUserEvent)

    fun trackUseLocationClick() = trackStructuredEvent(userCategory, "Clicked Use Location", "Use My Location")

    fun trackSearchCleared() = trackStructuredEvent(noResultsCategory, "Cleared Search", "No Results")

    fun trackPurchaseSource(source: String) = trackStructuredEvent(purchaseCategory, Analytics.userViewedActualTicketEvent, source)

    /**
     * An empty list sends nothing. Otherwise the payload always holds the activity name and the
     * ids, and adds the user id only when it is positive.
     */
    private fun trackActivity(activity: String, eventIds: List<Int>, userId: Int) {
        if (eventIds.isNotEmpty()) {
            val data = mutableMapOf<String, Any>("activity" to activity, "goldstar_event_ids" to eventIds)
            // The user id is only attached for signed-in users
            if (userId > 0) {
                data["goldstar_user_id"] = userId
            }
            trackSelfDescribing(ampEventSchema, data)
        }
    }

    /**
     * Null optional arguments are left off the builder rather than sent as empty fields.
     */
    fun trackStructuredEvent(category: String,
                             action: String,
                             label: String? = null,
                             property: String? = null,
                             value: Double? = null) {
        val builder = Structured.builder().category(category).action(action)

        if (label != null) {
            builder.label(label)
        }

        if (property != null) {
            builder.property(property)
        }

        if (value != null) {
            builder.value(value)
        }

        tracker.track(builder.build())
    }

    /**
     * The map is wrapped in a SelfDescribingJson under the given schema, so its keys must match
     * what that schema expects.
     */
    fun trackSelfDescribing(schema: String, data: Map<String, Any>) {
        tracker.track(SelfDescribing.builder()
                .eventData(SelfDescribingJson(schema, data))
                .build())
    }

    /**
     * Asks the emitter to send whatever events are still queued.
     */
    fun flushEvents() = tracker.emitter.flush()

    fun setUserId(userId: String?) = tracker.subject.setUserId(userId)

    fun setScreen(activity: Activity) = tracker.screenState.updateWithActivity(activity)

    /**
     * Ids of zero or below are ignored. The same guard appears in trackEventStarred and
     * trackSelectTicketsViewed.
     */
    fun trackEventModalViewed(eventId: Int, userId: Int) {
        if (eventId > 0) {
            trackActivity("event_modal_viewed", listOf(eventId), userId)
        }
    }

    /**
     * There is no id check here; only an empty list is dropped, by trackActivity.
     */
    fun trackEventCardShown(eventIds: List<Int>, userId: Int) = trackActivity("event_card_shown", eventIds, userId)

    fun trackEventStarred(eventId: Int, userId: Int) {
        if (eventId > 0) {
            trackActivity("event_starred", listOf(eventId), userId)
        }
    }

    fun trackSelectTicketsViewed(eventId: Int, userId: Int) {
        if (eventId > 0) {
            trackActivity("select_tickets_viewed", listOf(eventId), userId)
        }
    }

    /**
     * Sends six separate events that share one category and action, each with a different label
     * naming the device or app field it reports.
     */
    fun trackDeviceInfo() {
        val category = applicationCategory
        trackStructuredEvent(category, Analytics.launchedApplicationEvent, "Device Manufacturer", Build.MANUFACTURER)
        trackStructuredEvent(category, Analytics.launchedApplicationEvent, "Device Model", Build.MODEL)
        trackStructuredEvent(category, Analytics.launchedApplicationEvent, "System Version", Build.VERSION.RELEASE)
        trackStructuredEvent(category, Analytics.launchedApplicationEvent, "Android API Level", Build.VERSION.SDK_INT.toString())
        trackStructuredEvent(category, Analytics.launchedApplicationEvent, "App Version Name", "7.0.6")
        trackStructuredEvent(category, Analytics.launchedApplicationEvent, "App Version Code", "704")
    }

    fun trackTerritoryChanged(newTerritory: Territory) = trackStructuredEvent(territoryCategory, "Changed Territory", newTerritory.name)

    /**
     * Kotlin's toString on a nullable value gives "null" for null, so a null value is still sent
     * as the property.
     */
    fun trackOrderValidationError(key: String, value: Any?) = trackStructuredEvent(checkoutErrorCategory, "Viewed Order Validation Error", key, value.toString())

    /**
     * Nested arrays keep the outer key, so {"email":["invalid","taken"]} sends two events labelled
     * "email". Objects found inside an array are walked with their own keys. JSONArray.get can
     * throw JSONException, which is passed to the caller.
     */
    @Throws(JSONException::class)
    fun trackJsonArray(key: String, jsonArray: JSONArray) {
        for (index in 0 until jsonArray.length()) {
            when (val item = jsonArray.get(index)) {
                is JSONObject -> trackJsonObject(item)
                is JSONArray -> trackJsonArray(key, item)
                else -> trackOrderValidationError(key, item)
            }
        }
    }

    /**
     * Each key becomes a label for its scalar values, and nested objects and arrays are walked
     * recursively, so one error response can send many events.
     */
    fun trackJsonObject(jsonObject: JSONObject) {
        jsonObject.keys().forEach {
            when (val value = jsonObject.get(it)) {
                is JSONObject -> trackJsonObject(value)
                is JSONArray -> trackJsonArray(it, value)
                else -> trackOrderValidationError(it, value)
            }
        }
    }

    /**
     * Nothing is sent when AlertUtil.extractErrorJson finds no JSON in the throwable.
     */
    fun trackError(t: Throwable) {
        val json = AlertUtil.extractErrorJson(t)
        if (json != null) {
            trackJsonObject(json)
        }
    }

    fun trackStarred(starrableType: String?) = trackStructuredEvent(userCategory, Analytics.unstarredEvent, "Starrable Type", starrableType)

    fun trackEvent(event: String) = trackStructuredEvent(defaultCategory, event)

    fun trackFilterAdded(filter: Filter) = when(filter) {
        is Filter.Category -> trackStructuredEvent(listingsCategory, "Added Filter", "Categories", filter.category)
        is Filter.Date -> trackStructuredEvent(listingsCategory, "Added Filter", "Dates", filter.date)
        is Filter.Venue -> trackStructuredEvent(listingsCategory, "Added Filter", "Venue", filter.venue)
        is Filter.Price -> trackStructuredEvent(listingsCategory, "Added Filter", "Price", filter.price)
        is Filter.Neighborhood -> trackStructuredEvent(listingsCategory, "Added Filter", "Neighborhoods", filter.neighborhood)
        is Filter.Sort -> trackStructuredEvent(listingsCategory, "Added Filter", "Filter Sort", filter.sort)
    }

    /**
     * Assigned once in init. Every tracking method reads it, so they work only on a fully built
     * instance.
     */
    private val tracker: Tracker

    init {
        // In the LOCAL environment the local server stands in for the collector, over plain http.
        val apiPreferences = ApiPreferences.getInstance(context)
        val local = apiPreferences.environment == GoldstarEnvironment.LOCAL
        val security = if (local) RequestSecurity.HTTP else RequestSecurity.HTTPS

        val emitter = Emitter.EmitterBuilder(if (local) apiPreferences.baseUrl.removePrefix("http://") else "collector.garlenex.com", context)
            .security(security)
            .build()

        val subject = Subject.SubjectBuilder()
            .context(context)
            .build()

        var versionCode: String?
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            versionCode = packageInfo.versionName + "." + PackageInfoCompat.getLongVersionCode(packageInfo)
        } catch (e: Exception) {
            e.printStackTrace()
            versionCode = null
        }

        val userAgent = "Android/" + Build.VERSION.SDK_INT + " Goldstar/" + versionCode
        subject.setUseragent(userAgent)

        // Tracker logging is turned off, and the application and mobile context entities are
        // attached to every event along with the subject built above.
        tracker = Tracker.TrackerBuilder(emitter, "com.garlenex", "Android", context)
            .platform(DevicePlatforms.Mobile)
            .level(LogLevel.OFF)
            .applicationContext(true)
            .mobileContext(true)
            .subject(subject)
            .build()
    }

    companion object {

        private lateinit var instance: SnowplowUtil

        /**
         * Only the first call creates the instance, using the application context so no Activity
         * is kept. Later calls return the same instance whatever context they pass.
         */
        fun getInstance(context: Context): SnowplowUtil {
            if (!::instance.isInitialized) {
                instance = SnowplowUtil(context.applicationContext)
            }

            return instance
        }

        /**
         * The public constants are category names that callers outside this class pass to
         * trackStructuredEvent; the private ones are used only here.
         */
        val applicationCategory = "Application"
        private val territoryCategory = "Territory"
        val userCategory = "User"
        private val listingsCategory = "Listings"
        private val listingsSearchCategory = "Listings Search"
        val eventCategory = "Event"
        val purchaseCategory = "Purchase"
        val onboardingCategory = "Onboarding"
        private val discoverCategory = "Discover"
        private val searchAction = "search"
        private val noResultsCategory = "No Results"
        val easyCancelCategory = "Easy Cancel"
        val paymentMethodsCategory = "Payment Methods"
        private val pushNotificationsCategory = "Push Notifications"
        private val checkoutErrorCategory = "Checkout Error"
        val checkoutCategory = "Checkout"
        private val sharingCategory = "Sharing"

        private val defaultCategory = "Uncategorized"

        /**
         * The schema every trackActivity payload is sent under.
         */
        private val ampEventSchema = "iglu:com.garlenex/amp_event/jsonschema/2-0-1"
    }
}
