package com.garlenex.repository

import com.garlenex.model.rest.bean.Event

internal suspend fun Repository.saveDiscoveryEvents(events: List<Event>) {
    try {
        // Saved with flag false, unlike single events; failures are only logged.
        database.saveEvents(events, false)
    } catch (t: Throwable) {
        logError("Error saving events locally", t)
    }
}
