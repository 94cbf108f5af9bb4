package com.garlenex.repository

import com.garlenex.model.exception.UserUnauthorizedException
import com.garlenex.model.rest.bean.User

internal suspend fun Repository.fetchAccount(unauthorized: Boolean = false): User? {
    try {
        // Forcing unauthorized takes the same logout path as a real rejection.
        if (unauthorized) throw UserUnauthorizedException()

        val (fetchedUser, sessionId) = goldstarApi.getAccount()
        user = fetchedUser

        // Store the session id returned along with the account
        this.setSessionId(sessionId)
    } catch (e: Exception) {
        logError("Error getting account", e)

        // Only unauthorized errors log out and propagate; other failures return the previously
        // held user.
        if (e is UserUnauthorizedException) {
            logout()
            unauthorizedLiveData.value = e
            throw e // Propagate to callers
        }
    }
    return user
}
