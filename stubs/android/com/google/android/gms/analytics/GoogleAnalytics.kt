// Stand-in for local runs and tests, not the vendor's SDK: Google Analytics (Play services) as this
// app calls it. There is no analytics service here: trackers accept hits and drop them.
package com.google.android.gms.analytics

import android.content.Context
import com.google.android.gms.analytics.ecommerce.ProductAction

class GoogleAnalytics private constructor() {
    fun newTracker(trackingId: String): Tracker = Tracker()

    fun newTracker(configResId: Int): Tracker = Tracker()

    companion object {
        private val instance = GoogleAnalytics()

        @JvmStatic
        fun getInstance(context: Context): GoogleAnalytics = instance
    }
}

class Tracker internal constructor() {
    fun setScreenName(screenName: String?) {}

    fun send(params: Map<String, String>) {}

    fun enableAdvertisingIdCollection(enabled: Boolean) {}

    fun enableExceptionReporting(enable: Boolean) {}

    fun enableAutoActivityTracking(enabled: Boolean) {}
}

class HitBuilders private constructor() {
    class ScreenViewBuilder {
        fun setProductAction(action: ProductAction): ScreenViewBuilder = this

        fun build(): Map<String, String> = emptyMap()
    }
}
