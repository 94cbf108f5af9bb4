/*
 * Maps a 404 response to NoNotificationPreferencesException holding the error string, and any
 * other code to null.
 */
package com.garlenex.api

import com.garlenex.model.exception.NoNotificationPreferencesException

val NotificationRegistrationErrorHandler = { resp: ApiResponse, error: String ->
    if (resp.code == 404) NoNotificationPreferencesException(error) else null
}
