/*
 * Rebuilds the app index of the user's liked stars in the background. enqueue, called from
 * LikeIndexingUpdateReceiver, queues work under JobHelper.intentJobId. onHandleWork first runs
 * deleteAllLikes and stops if the user is logged out. It then pages through getLikes, collects the
 * stars into one list and passes that list to FirebaseHelper.AppIndexing.indexLikes.
 */
package com.garlenex.job

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.garlenex.GoldstarApplication
import com.garlenex.helper.FirebaseHelper
import com.garlenex.model.rest.bean.Star
import com.garlenex.util.LogUtil
import kotlinx.coroutines.runBlocking

class LikeIndexingUpdateService : JobIntentService() {
    private val logTag = javaClass.simpleName
    private val repository get() = GoldstarApplication.app.repository

    override fun onHandleWork(intent: Intent) {
        // Runs before the login check, so deleteAllLikes happens even for a logged-out user.
        runBlocking { repository.deleteAllLikes() }
        if (!repository.isLoggedIn) return
        LogUtil.d(logTag, "Updating likes index...")
        val likedStars = ArrayList<Star>()
        var page = 1
        // Reads the first 10 pages, then keeps going while pages are non-empty
        do {
            val likes = try {
                // A null response counts as an empty page.
                runBlocking { repository.getLikes(page = page) }?.stars ?: emptyList()
            } catch (e: Exception) {
                LogUtil.e(logTag, "Error getting likes", e)
                // A failed page ends paging, and the stars gathered so far are still indexed.
                break
            }
            likedStars.addAll(likes)
            page++
        } while (likes.isNotEmpty() || page <= 10)

        FirebaseHelper.AppIndexing.indexLikes(likedStars)
    }

    companion object {
        @JvmStatic fun enqueue(context: Context) {
            JobIntentService.enqueueWork(context, LikeIndexingUpdateService::class.java,
                    JobHelper.intentJobId, Intent())
        }
    }
}
