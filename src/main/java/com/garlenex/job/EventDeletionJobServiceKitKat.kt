/*
 * Pre-Lollipop counterpart of the JobScheduler cleanup: the repeating alarm set in JobHelper
 * starts this IntentService, which clears the repository cache on its worker thread.
 */
package com.garlenex.job

import android.app.IntentService
import android.content.Intent
import com.garlenex.repository.Repository
import com.garlenex.util.LogUtil

class EventDeletionJobServiceKitKat : IntentService(EventDeletionJobServiceKitKat::class.java.simpleName) {
    private val logTag = javaClass.simpleName
    private lateinit var repository: Repository

    override fun onCreate() {
        super.onCreate()
        repository = Repository.getInstance(applicationContext)
    }

    override fun onHandleIntent(intent: Intent?) {
        LogUtil.d(logTag, "Starting background job of deleting events with expired shows...")
        try {
            repository.clearCache()
        } catch (e: Exception) {
            // Failures are only logged, and the next alarm runs the cleanup again.
            LogUtil.e(logTag, "Error completing job", e)
        }
    }
}
