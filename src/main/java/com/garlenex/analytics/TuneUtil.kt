/*
 * Wraps the Tune SDK. initialize must run first, because the other methods use Tune.getInstance().
 * It configures the SDK at startup, then reports purchases and registrations, tagging each with
 * the user's identifiers when a user is given.
 */
package com.garlenex.analytics

import android.app.Application
import android.provider.Settings
import com.facebook.AccessToken
import com.garlenex.R
import com.garlenex.model.rest.bean.Territory
import com.garlenex.model.rest.bean.User
import com.tune.Tune
import com.tune.TuneEvent
import com.tune.TuneLocation
import com.tune.ma.application.TuneActivityLifecycleCallbacks
import com.tune.ma.configuration.TuneConfiguration

object TuneUtil {

    fun initialize(app: Application, user: User?) {
        // Automatic device location collection and debug output are turned off. In this code the
        // location is set only in trackRegistration.
        Tune.init(app, app.getString(R.string.tune_advertiser_id), app.getString(R.string.tune_conversion_key), true, TuneConfiguration().apply {
            setShouldAutoCollectDeviceLocation(false)
            setDebugLoggingOn(false)
            setDebugMode(false)
        })

        app.registerActivityLifecycleCallbacks(TuneActivityLifecycleCallbacks())

        // Skipped when the secure setting returns null.
        Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID)?.let {
            Tune.getInstance().setAndroidId(it)
        }

        user?.let {
            Tune.getInstance().setExistingUser(true)
        }
    }

    fun trackPurchase(user: User?, total: Double) {
        val tune = Tune.getInstance()

        user?.let {
            tune.setUserId(it.id.toString())
        }

        // The currency code is fixed, so the total must already be in US dollars.
        tune.measureEvent(TuneEvent(TuneEvent.PURCHASE)
            .withRevenue(total)
            .withCurrencyCode("USD"))
    }

    fun trackRegistration(user: User?, territory: Territory?) {
        // Nothing is sent without a user. A missing territory coordinate falls back to 0.0.
        user?.let {
            val tune = Tune.getInstance()
            tune.setUserEmail(it.email)
            tune.setUserName(it.name)
            tune.setUserId(it.id.toString())
            tune.setFacebookUserId(AccessToken.getCurrentAccessToken()?.userId)
            territory?.let {
                tune.setLocation(TuneLocation(territory.longitude?.toDouble() ?: 0.0,
                                              territory.latitude?.toDouble()  ?: 0.0))
            }
            tune.measureEvent(TuneEvent.REGISTRATION)
        }
    }
}
