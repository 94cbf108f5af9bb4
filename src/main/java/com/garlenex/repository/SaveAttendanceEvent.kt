package com.garlenex.repository

import com.garlenex.model.rest.bean.Attendance

internal suspend fun Repository.saveAttendanceEvent(attendance: Attendance?) {
    try {
        val event = attendance?.event
        // A null attendance passes a null event on; failures are only logged.
        database.saveEvent(event, true)

    } catch (t: Throwable) {
        logError("Error saving event locally", t)
    }
}
