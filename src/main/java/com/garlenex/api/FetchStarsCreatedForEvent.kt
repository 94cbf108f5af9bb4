package com.garlenex.api

import com.garlenex.model.helper.JsonHelper
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.response.StarsResponse

suspend fun GoldstarApi.getStarsCreatedForEvent(event: Event): StarsResponse {
    checkHalLinks()
    ensureUserValid()
    // Targets the stars-created link; the event id goes in as a query parameter.
    val request = buildGetRequest(halLinks?.starsCreatedForLink)
    // For example, event id 42 sends events[]=42.
    request.addQueryParameter("events[]", event.id.toString())
    return httpClient.execute(request).let {
        JsonHelper.fromString(it, StarsResponse::class.java)
    }
}
