package com.garlenex.api

import okhttp3.FormBody

suspend fun GoldstarApi.postDeepLinkTracker(url: String?): String? {
    if (url == null) return null
    checkHalLinks()
    val body = FormBody.Builder()
            .add("url", url)
            .build()
    // Appended with no separator, so selfLink must end in a slash.
    val request = buildBodyRequest("${halLinks?.selfLink}app_deeplink_tracker", body)
    return httpClient.execute(request)
}
