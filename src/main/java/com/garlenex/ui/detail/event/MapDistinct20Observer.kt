/*
 * Turns each upstream change, expected to be an Event or null, into the header texts and the list
 * of other events by the event's first artist, and posts that into the mediator. Each onChanged
 * takes a sequence number under the lock, then launches its own coroutine to do the work. Only the
 * coroutine that holds the newest number may post, so a slow earlier lookup cannot overwrite a
 * newer result.
 */
package com.garlenex.ui.detail.event

import android.app.Application
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.garlenex.R
import com.garlenex.model.rest.bean.Event
import com.garlenex.util.logError
import com.garlenex.util.runWithContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class MapDistinct20Observer(private val liveData: MediatorLiveData<OtherArtistEventsData?>,
                            private val viewModel: EventViewModel,
                            private val application: Application): Observer<Any?> {

    private val lock = Any()
    /**
     * Raised once per onChanged. For example, if changes 1 and 2 are both in flight and change 1
     * finishes last, 1 no longer equals 2 and its result is dropped.
     */
    private var latestChange = 0

    private fun postIfLatest(change: Int, value: OtherArtistEventsData?) = synchronized(lock) {
        // The check and the post share the lock, so a newer onChanged cannot raise the counter
        // between the comparison and the post.
        if (change == latestChange) liveData.postValue(value)
    }

    override fun onChanged(it: Any?) {
        val change = synchronized(lock) { ++latestChange }
        CoroutineScope(Dispatchers.Main.immediate + SupervisorJob()).launch {
            try {
                runWithContext {
                    // A non-null value that is not an Event makes this cast throw.
                    val event = it as Event?
                    when {
                        event == null -> {
                            postIfLatest(change, null)
                            return@runWithContext
                        }
                        else -> {
                            val eventId = event.id
                            // Only the first artist is used, so an event with no artists posts
                            // null.
                            val artist = event.artists.firstOrNull()
                            when {
                                artist == null -> {
                                    postIfLatest(change, null)
                                    return@runWithContext
                                }

                                else -> {
                                    // A null repository result counts as an empty list. Events
                                    // without upcoming shows are filtered out.
                                    val events = viewModel.repository.getOtherEventsFromArtist(eventId, artist.id)
                                    val result = events.orEmpty().filter {
                                        !it.upcomingShows.isNullOrEmpty()
                                    }

                                    val headerText1 = application.getString(R.string.more_from_artist_name, artist.name)
                                    val headerText2 = application.getString(R.string.other_events_from_artist_name, artist.name)
                                    postIfLatest(change, OtherArtistEventsData(headerText1, headerText2, result))
                                }
                            }
                        }
                    }
                }
            }
            catch (ex: Throwable) {
                // When anything fails, such as the cast or the repository call, the error is
                // logged and nothing is posted, so the mediator keeps its previous value.
                logError("Error running function in LiveData.mapDistinct", ex)
            }
        }
    }
}
