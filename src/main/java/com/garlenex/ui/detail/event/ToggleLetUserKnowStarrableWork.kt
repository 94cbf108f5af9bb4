/*
 * Likes or unlikes one starrable through the view model's likes presenter and logs any failure
 * instead of throwing it.
 */
package com.garlenex.ui.detail.event

import com.garlenex.model.rest.Starrable
import com.garlenex.util.logError
import kotlinx.coroutines.CoroutineScope

internal class ToggleLetUserKnowStarrableWork(private val liked: Boolean, private val model: EventViewModel, private val starrable: Starrable) {
    suspend fun toggle(scope: CoroutineScope) {
        try {
            // liked is the state before the toggle, so false means like and true means unlike.
            if (!liked) {
                model.likesPresenter.like(starrable)
            } else {
                model.likesPresenter.unlike(starrable)
            }
        } catch (e: Throwable) {
            scope.logError("Error liking/unliking ${starrable.starType()} ${starrable.starId()}", e)
        }
    }
}
