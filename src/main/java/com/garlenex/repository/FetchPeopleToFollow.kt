package com.garlenex.repository

import com.garlenex.model.rest.response.UsersResponse

/**
 * Fetch people you could potentially follow from backend (API)
 */
internal suspend fun Repository.fetchPeopleToFollow(): UsersResponse? {
    // The result is passed through unchanged, with no local save here.
    return goldstarApi.getNewFollow()
}
