package com.garlenex.api

import com.garlenex.model.helper.JsonHelper
import com.garlenex.model.rest.response.PurchasesResponse

/**
 * The userId value is passed directly as the request target.
 */
suspend fun GoldstarApi.getPurchasesForUser(userId: String): PurchasesResponse {
    checkHalLinks()
    return httpClient.execute(buildGetRequest(userId)).let {
        JsonHelper.fromString(it, PurchasesResponse::class.java)
    }
}
