/*
 * Background WorkManager job that logs a message, flushes the analytics queue and then reports
 * success; WorkerHelper schedules it to run daily.
 */
package com.garlenex.job

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.garlenex.analytics
import com.garlenex.util.logInfo

class SnowplowFlushingWorker(
        context: Context,
        params: WorkerParameters
) : Worker(context, params) {

    override fun doWork(): Result {
        logInfo("Flushing Snowplow emitter (background job)...")
        analytics.flushQueue()
        // Success is returned once flushQueue returns, so nothing here asks WorkManager to retry.
        return Result.success()
    }
}
