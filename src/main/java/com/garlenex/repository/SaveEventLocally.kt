package com.garlenex.repository

import com.garlenex.model.rest.bean.Event

internal suspend fun saveEventLocally(repository: Repository, event: Event?) {
    try {
        // Failures are logged, never thrown, so callers continue without a local copy.
        repository.database.saveEvent(event, true)

    } catch (t: Throwable) {
        repository.logError("Error saving event locally", t)
    }
}
