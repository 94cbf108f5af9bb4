/*
 * A function object that fetches likes for ids only when the repository reports a login, and
 * stores the received stars in the local database before returning the response. Without a login
 * it returns null and makes no API call.
 */
package com.garlenex.repository

import com.garlenex.model.rest.response.StarsResponse
import com.garlenex.util.Task

private class RepositoryImplGetLikesCreatedFor1 : (Task<StarsResponse>) -> StarsResponse? {
    lateinit var repository: RepositoryImpl
    lateinit var ids: List<*>

    override fun invoke(p1: Task<StarsResponse>): StarsResponse? {
        return loadLikesCreatedFor(p1)
    }

    fun loadLikesCreatedFor(task: Task<StarsResponse>): StarsResponse? {
        // A null API response skips the save, so the result is null and the database is left
        // unchanged.
        return if (repository.isLoggedIn()) repository.api.getStars(ids)?.also {
            repository.database.saveStars(it.stars)
        }
        else null
    }
}
