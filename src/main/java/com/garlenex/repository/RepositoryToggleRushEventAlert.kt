package com.garlenex.repository

import com.garlenex.api.subscribeToRushEvent
import com.garlenex.api.unsubscribeToRushEvent
import com.garlenex.model.rest.bean.Rush

suspend fun Repository.toggleRushEventAlert(subscribe: Boolean, eventId: Int): Rush {
    // Either call's result overwrites the stored rush, so getRushForEvent(false) then returns it.
    return (if (!subscribe) goldstarApi.unsubscribeToRushEvent(eventId) else goldstarApi.subscribeToRushEvent(
        eventId)).also { result ->

        rush = result
    }
}
