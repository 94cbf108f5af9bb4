package com.garlenex.api

/**
 * Deletes the star with this id under the stars link.
 */
suspend fun GoldstarApi.deleteStar(starId: Int): String? {
    checkHalLinks()
    ensureUserValid()
    val request = buildDeleteRequest("${halLinks?.starsLink}/$starId")
    return httpClient.execute(request)
}
