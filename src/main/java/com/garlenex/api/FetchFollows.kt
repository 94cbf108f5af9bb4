package com.garlenex.api

import com.garlenex.model.helper.JsonHelper
import com.garlenex.model.rest.response.FollowersResponse

/**
 * Fetches the follows link and parses the body as FollowersResponse.
 */
suspend fun GoldstarApi.getFollows(): FollowersResponse {
    checkHalLinks()
    ensureUserValid()
    val request = buildGetRequest(halLinks?.followsLink)
    return httpClient.execute(request).let {
        JsonHelper.fromString(it, FollowersResponse::class.java)
    }
}
