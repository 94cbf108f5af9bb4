package com.garlenex.api

import com.garlenex.model.rest.bean.Star

/**
 * A null star returns null without sending any request.
 */
suspend fun GoldstarApi.deleteStar(starObject: Star?): String? {
    if (starObject == null) return null
    checkHalLinks()
    ensureUserValid()
    val request = buildDeleteRequest("${halLinks?.starsLink}/${starObject.id}")
    return httpClient.execute(request)
}
