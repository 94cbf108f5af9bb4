package com.garlenex.api

import com.garlenex.model.helper.JsonHelper
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.response.PhotosResponse

/**
 * The link comes from the event itself, and no ensureUserValid check is made.
 */
suspend fun GoldstarApi.getPhotosForEvent(event: Event?): PhotosResponse {
    checkHalLinks()
    val request = buildGetRequest(event?.photosLink)
    return httpClient.execute(request).let {
        JsonHelper.fromString(it, PhotosResponse::class.java)
    }
}
