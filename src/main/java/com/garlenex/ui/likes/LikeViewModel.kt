/*
 * Keeps a paged list of a user's liked stars and exposes it, load errors, removals and a loading
 * flag as LiveData. loadLikes fetches pages through LikesPresenter, replacing the list on refresh
 * and appending to it otherwise. removeStar and undoRemove edit the list locally, and
 * deleteLikeFromServer sends the unlike in the background.
 */
package com.garlenex.ui.likes

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.garlenex.model.rest.bean.Star
import com.garlenex.presenter.LikesPresenter
import com.garlenex.repository.Repository
import com.garlenex.ui.GoldstarViewModel
import com.garlenex.ui.NonNullMutableLiveData
import com.garlenex.ui.OneShotLiveData
import com.garlenex.util.logError
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class LikeViewModel constructor(
    repository: Repository,
    private val userId: String? = null,
    // Older profile screen: the first page is this user's stars link (null: the signed-in user's)
    private val firstPageLink: String? = null
) : GoldstarViewModel() {
    val presenter = LikesPresenter(repository)

    val stars = MutableLiveData<List<Star>?>()
    val errors = OneShotLiveData<Throwable>()
    val removedStar = OneShotLiveData<Star>()
    val loading = NonNullMutableLiveData(false)

    var loadJob: Job? = null

    var nextLink: String? = null

    private var loadCount = 0

    // List as it was before the last removeStar call, restored by undoRemove
    private var starsBeforeRemove: List<Star> = listOf()

    /**
     * Removes the first equal star from a copy so observers receive a new list; the snapshot is
     * taken even when nothing matches, so undoRemove then restores the same list.
     */
    fun removeStar(star: Star): Boolean {
        val currentStars = stars.value ?: listOf()
        starsBeforeRemove = currentStars
        val starsCopy = currentStars.toMutableList()
        val removed = starsCopy.remove(star)
        if (removed) {
            stars.value = starsCopy
        }

        return removed
    }

    fun undoRemove() {
        stars.value = starsBeforeRemove
    }

    fun deleteLikeFromServer(star: Star) {
        viewModelScope.launch {
            try {
                presenter.unlike(star)
            } catch (error: Throwable) {
                // Failures are ignored
            }
        }
        // Emitted at once, without waiting for the server call.
        removedStar.value = star
    }

    fun loadLikes(refresh: Boolean) {
        // A refresh is skipped while loading is shown; a next-page load is skipped while any load
        // job exists.
        if (refresh && loading.value || !refresh && loadJob != null) {
            return
        }
        if (refresh) {
            loading.value = true
            loadJob?.cancel()
            loadJob = null
            nextLink = null
        }

        // With no next link, either the last page was reached or no page has been loaded yet.
        if (!refresh && nextLink == null) {
            return
        }
        // Tags this load so a cancelled older load's finally block cannot reset a newer one's
        // state; for example, load 1 cancelled by refresh load 2 ends with loadNumber 1 against
        // loadCount 2.
        val loadNumber = ++loadCount
        loadJob = viewModelScope.launch {
            try {
                val starsResult = presenter.getLikes(userId, nextLink ?: firstPageLink)
                if (isActive) {
                    nextLink = starsResult?.nextLink
                    if (refresh) {
                        stars.value = starsResult?.stars ?: listOf()
                    } else {
                        stars.value =
                            (stars.value
                                ?: listOf()).toMutableList().apply {
                                addAll(starsResult?.stars ?: listOf())
                            }
                    }
                }
            } catch (error: Throwable) {
                logError("Error getting stars", error)
                if (stars.value == null) {
                    errors.value = error
                }
            } finally {
                if (loadNumber == loadCount) {
                    loading.value = false
                    loadJob = null
                }
            }
        }
    }
}
