// Stand-in for local runs and tests, not the vendor's SDK: the Tune attribution SDK as this app calls
// it. There is no attribution service here: the calls are accepted and nothing is measured.
package com.tune

import android.content.Context
import com.tune.ma.configuration.TuneConfiguration

class Tune private constructor() {
    fun setAndroidId(androidId: String) {}

    fun setExistingUser(existing: Boolean) {}

    fun setUserId(userId: String) {}

    fun setUserEmail(userEmail: String?) {}

    fun setUserName(userName: String?) {}

    fun setFacebookUserId(facebookUserId: String?) {}

    fun setLocation(location: TuneLocation) {}

    fun measureEvent(event: TuneEvent) {}

    fun measureEvent(eventName: String) {}

    companion object {
        private val instance = Tune()

        @JvmStatic
        fun init(
            context: Context,
            advertiserId: String,
            conversionKey: String,
            turnOnTMA: Boolean,
            configuration: TuneConfiguration,
        ): Tune = instance

        @JvmStatic
        fun getInstance(): Tune = instance
    }
}

class TuneEvent(eventName: String) {
    fun withRevenue(revenue: Double): TuneEvent = this

    fun withCurrencyCode(currencyCode: String): TuneEvent = this

    companion object {
        const val PURCHASE = "purchase"
        const val REGISTRATION = "registration"
    }
}

class TuneLocation(longitude: Double, latitude: Double)
