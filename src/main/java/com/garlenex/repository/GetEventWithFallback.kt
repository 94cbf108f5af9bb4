package com.garlenex.repository

import com.garlenex.model.rest.Starrable
import com.garlenex.model.rest.bean.Event

internal suspend fun getEventWithFallback(fallbackUrl: String?, repository: Repository, eventId: Int, saveToDb: Boolean, fetchByUrl: Boolean): Event? {
    // Fallback: Go to the API and fetch the event by its URL
    val url = if (fallbackUrl != null) {
        fallbackUrl
    } else {
        // Without a fallback URL, the API event path is built from the id.
        val path = "${repository.apiBaseUrl}/events/$eventId"
        path
    }
    repository.logMessage("Event $eventId DNE in db, trying the web: $url")
    val event = repository.getEventBySlug(url, saveToDb)
    if (fetchByUrl) {
        // first() throws on an empty artist list; a null list gives a null artist.
        val artist = event?.artists?.first()
        // May contain nulls when the event, venue or artist is missing.
        val saveEntities = listOf<Starrable?>(event, event?.venue, artist)
        repository.saveStarrables(saveEntities)
    }
    return event
}
