/*
 * Deletes the app's stored database by name and logs the boolean result; any throwable is logged
 * and swallowed rather than propagated.
 */
package com.garlenex.repository

import android.content.Context
import com.garlenex.util.logDebug
import com.garlenex.util.logError

internal fun Repository.clearDatabase(context: Context) {
    try {
        val success = context.deleteDatabase("goldstar.db")
        logDebug("Database deleted: $success")
    } catch (t: Throwable) {
        logError("Error clearing database", t)
    }
}
