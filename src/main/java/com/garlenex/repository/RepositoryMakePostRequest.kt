package com.garlenex.repository

/**
 * Returns whatever string postCall yields for the given url, unchanged.
 */
suspend fun Repository.makePostRequest(url: String): String {
    return goldstarApi.postCall(url)
}
