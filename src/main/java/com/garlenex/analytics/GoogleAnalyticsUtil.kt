/*
 * Sends Google Analytics hits through up to three trackers, each created on first use and cached
 * for the life of the process. Screen views go only to the app tracker. A purchase is sent once
 * through every tracker that is not null. All tracker access goes through getTracker, which guards
 * the shared map with this object's lock.
 */
package com.garlenex.analytics

import com.garlenex.GoldstarApplication
import com.garlenex.R
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.google.android.gms.analytics.ecommerce.ProductAction

object GoogleAnalyticsUtil {

    private enum class TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Written only inside getTracker while holding the object's lock, and an entry is never
     * replaced once stored.
     */
    private val trackers = HashMap<TrackerName, Tracker>()

    fun trackScreen(screenName: String) {
        getTracker(GoogleAnalyticsUtil.TrackerName.APP_TRACKER)?.let {
            it.setScreenName(screenName)
            it.send(HitBuilders.ScreenViewBuilder().build())
        }
    }

    fun trackPurchase(orderId: Long, total: Double) {
        getAllTrackers().filterNotNull().forEach {
            // The transaction id is the order id as text, so 42 becomes "42". Tax and shipping are
            // always reported as zero.
            val purchase = ProductAction(ProductAction.ACTION_PURCHASE)
                .setTransactionId(orderId.toString())
                .setTransactionAffiliation(null)
                .setTransactionRevenue(total)
                .setTransactionTax(0.0)
                .setTransactionShipping(0.0)

            it.send(HitBuilders.ScreenViewBuilder()
                .setProductAction(purchase)
                .build())
        }
    }

    private fun getAllTrackers(): List<Tracker?> = listOf(
        getTracker(GoogleAnalyticsUtil.TrackerName.APP_TRACKER),
        getTracker(GoogleAnalyticsUtil.TrackerName.GLOBAL_TRACKER),
        getTracker(GoogleAnalyticsUtil.TrackerName.ECOMMERCE_TRACKER))

    private fun getTracker(trackerName: TrackerName): Tracker? = synchronized(this) {
        if (!trackers.containsKey(trackerName)) {
            val app = GoldstarApplication.app
            val analytics = GoogleAnalytics.getInstance(app)
            // The app tracker takes its id from a string resource. The other two trackers are
            // built from XML tracker configurations.
            trackers.put(trackerName, when (trackerName) {
                TrackerName.APP_TRACKER     -> analytics.newTracker(app.getString(R.string.google_analytics_tracking_id))
                TrackerName.GLOBAL_TRACKER  -> analytics.newTracker(R.xml.global_tracker)
                else -> analytics.newTracker(R.xml.ecommerce_tracker)
            }.let {
                it.enableAdvertisingIdCollection(true)
                it.enableExceptionReporting(true)
                it.enableAutoActivityTracking(true)
                it })
        }

        trackers[trackerName]
    }
}
