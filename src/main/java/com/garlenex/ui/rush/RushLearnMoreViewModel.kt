/*
 * Loads a rush once per view model and exposes only its learn-more text. rushLiveData fetches
 * through the repository when first needed, and the init block maps each rush to its
 * learnMoreContent. Failures go to errorLiveData instead of the content stream.
 */
package com.garlenex.ui.rush

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.garlenex.model.rest.bean.Rush
import com.garlenex.repository.Repository
import com.garlenex.ui.GoldstarAppViewModel
import com.garlenex.util.distinctLiveData
import com.garlenex.util.logError
import com.garlenex.util.logInfo
import com.garlenex.util.mapDistinct
import com.garlenex.util.createLiveData
import kotlinx.coroutines.CancellationException

class RushLearnMoreViewModel(application: Application,
                             private val repository: Repository,
                             private val eventId: Int)
    : GoldstarAppViewModel(application) {

    private val rushLiveData: MutableLiveData<Rush> = createLiveData {
        // Already loaded, nothing to fetch
        if (latestValue != null) return@createLiveData

        try {
            logInfo("Getting rush for event $eventId")
            // A null result returns without emitting, so neither content nor an error is
            // published.
            emit(repository.getRushForEvent(false, eventId) ?:
                return@createLiveData)
        } catch (error: Throwable) {
            // Cancellation is rethrown so it ends the coroutine instead of being reported as a
            // load error.
            if (error is CancellationException) throw error
            logError("Error getting rush", error)
            // An error is only shown when no rush has been emitted yet, so earlier content is not
            // replaced.
            if (latestValue == null) errorLiveData.postValue(error)
        }
    }

    /**
     * The content to show the user.
     */
    val learnMoreContent: LiveData<String?>

    /**
     * The last error that occurred.
     */
    val errorLiveData = MutableLiveData<Throwable>()

    init {
        val live = rushLiveData.mapDistinct {
            return@mapDistinct it?.learnMoreContent
        }
        learnMoreContent = live.distinctLiveData()
    }
}
