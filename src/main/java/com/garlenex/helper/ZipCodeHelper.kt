/*
 * Fetches the city and state for a ZIP code through the app's Google API client, blocking the
 * calling worker thread until it answers.
 */
package com.garlenex.helper

import android.support.annotation.WorkerThread
import com.garlenex.GoldstarApplication
import com.garlenex.model.google.CityStateResponse

object ZipCodeHelper {
    @WorkerThread
    fun lookupCityState(zipCode: CharSequence?): CityStateResponse? {
        return GoldstarApplication.deps.api().googleApi()
                .getCityState(zipCode)
                .blockingGet()
    }
}
