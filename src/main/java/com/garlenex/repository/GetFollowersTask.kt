/*
 * Fetches followers from the repository's goldstarApi, for the given user when userId is set and
 * otherwise through the call that takes no user id.
 */
package com.garlenex.repository

import com.garlenex.model.rest.response.FollowersResponse

internal class GetFollowersTask(
    private val repository: Repository,
    private val userId: String?,
) {
    suspend operator fun invoke(): FollowersResponse? {
        // Logged-out callers get a default-constructed response, and no API call is made.
        if (!repository.isLoggedIn) {
            return FollowersResponse()
        }

        val response: FollowersResponse? = if (userId != null) {
            repository.goldstarApi.getFollowersForUser(userId)
        } else {
            repository.goldstarApi.getFollowers()
        }

        return response
    }
}
