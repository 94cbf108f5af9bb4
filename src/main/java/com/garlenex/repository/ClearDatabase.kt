package com.garlenex.repository

import android.content.Context

/**
 * Failures are only logged; deleteDatabase returns false if nothing was deleted.
 */
internal fun Repository.clearDatabase(context: Context) {
    try {
        val success = context.deleteDatabase("goldstar.db")
        logMessage("Database deleted: $success")
    } catch (t: Throwable) {
        logError("Error clearing database", t)
    }
}
