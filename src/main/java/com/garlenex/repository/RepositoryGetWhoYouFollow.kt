package com.garlenex.repository

import com.garlenex.model.rest.response.FollowersResponse

/**
 * Returns the followers response directly, with no caching or token refresh.
 */
suspend fun Repository.getWhoYouFollow(): FollowersResponse {
    return goldstarApi.getFollowers()
}
