/*
 * Schedules SnowplowFlushingWorker to run about once a day, only while a network connection is
 * available. The job is registered as unique periodic work, keyed by the worker's class name.
 */
package com.garlenex.job

import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.garlenex.app
import java.util.concurrent.TimeUnit

object WorkerHelper {

    fun schedulePeriodicFlush() {
        val workRequest =
                PeriodicWorkRequestBuilder<SnowplowFlushingWorker>(1, TimeUnit.DAYS)
                .setConstraints(Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build())
                .build()

        // KEEP leaves an already-enqueued job untouched, so calling this on every start neither
        // duplicates the job nor restarts its one-day period.
        WorkManager
                .getInstance(app)
                .enqueueUniquePeriodicWork(
                        SnowplowFlushingWorker::class.java.name,
                        ExistingPeriodicWorkPolicy.KEEP,
                        workRequest
                )
    }
}
