package com.garlenex.repository

import com.garlenex.api.getRushForEvent
import com.garlenex.model.rest.bean.Rush

/**
 * With fetch false, returns the stored rush; otherwise fetches and replaces it.
 */
suspend fun Repository.getRushForEvent(fetch: Boolean, eventId: Int): Rush {
    return if (!fetch) {
        rush
    } else {
        val response = goldstarApi.getRushForEvent(eventId)
        rush = response
        response
    }
}
