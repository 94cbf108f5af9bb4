/*
 * A function object that returns repository.api.getWhoYouFollow() as received, null included, with
 * no database write; repository must be assigned before invoke.
 */
package com.garlenex.repository

import com.garlenex.model.rest.response.FollowersResponse
import com.garlenex.util.Task

private class RepositoryImplGetWhoYouFollow1 : (Task<FollowersResponse>) -> FollowersResponse? {
    lateinit var repository: RepositoryImpl

    override fun invoke(p1: Task<FollowersResponse>): FollowersResponse? {
        return loadWhoYouFollow(p1)
    }

    fun loadWhoYouFollow(task: Task<FollowersResponse>): FollowersResponse? {
        return repository.api.getWhoYouFollow()
    }
}
