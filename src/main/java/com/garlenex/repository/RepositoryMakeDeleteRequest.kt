package com.garlenex.repository

/**
 * Returns whatever string deleteCall yields for the given url, unchanged.
 */
suspend fun Repository.makeDeleteRequest(url: String): String {
    return goldstarApi.deleteCall(url)
}
