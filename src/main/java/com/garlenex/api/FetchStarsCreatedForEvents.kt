package com.garlenex.api

import com.garlenex.model.helper.JsonHelper
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.response.StarsResponse

suspend fun GoldstarApi.getStarsCreatedForEvents(events: List<Event>): StarsResponse {
    checkHalLinks()
    ensureUserValid()
    val request = buildGetRequest(halLinks?.starsCreatedForLink)
    // Duplicate events send one parameter each, so [A, A, B] gives two. An empty list sends none.
    for (event in events.distinct()) {
        request.addQueryParameter("events[]", event.id.toString())
    }
    return httpClient.execute(request).let {
        JsonHelper.fromString(it, StarsResponse::class.java)
    }
}
