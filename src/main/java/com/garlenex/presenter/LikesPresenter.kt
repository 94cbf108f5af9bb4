/*
 * Exposes the repository's like operations as suspend functions, each passing its arguments
 * unchanged to one repository call wrapped in runWithContext and returning that call's result.
 */
package com.garlenex.presenter

import com.garlenex.model.rest.Starrable
import com.garlenex.model.rest.bean.Star
import com.garlenex.model.rest.response.StarsResponse
import com.garlenex.repository.Repository
import com.garlenex.util.runWithContext

class LikesPresenter(repo: Repository) {

    val repository: Repository = repo

    suspend fun getLikeForStarrable(starrable: Starrable?): Star? {
        return runWithContext { repository.loadStarFor(starrable) }
    }

    suspend fun getLikes(starKey: String?, page: String?): StarsResponse? {
        return runWithContext { repository.getLikes(starKey, page) }
    }

    suspend fun getLikesForStarrables(starrables: List<Starrable>) : StarsResponse? {
        return runWithContext { repository.getLikesCreatedFor(starrables) }
    }

    suspend fun like(starrable: Starrable?): Star? {
        return runWithContext { repository.like(starrable) }
    }
    /**
     * This overload returns nothing, while the Star overload below returns the repository's String
     * result; the compiler chooses between them by the argument's declared type.
     */
    suspend fun unlike(starrable: Starrable?) {
        runWithContext { repository.unlike(starrable) }
    }

    suspend fun unlike(star: Star?) : String? {
        return runWithContext { repository.unlike(star) }
    }
}
