package com.garlenex.repository

import com.garlenex.model.rest.bean.User

/** runs the given fetch call */
internal suspend fun runFetchCall(fetchCall: suspend () -> User?) {
    // The returned user is discarded; only the call's side effects matter.
    fetchCall()
}
