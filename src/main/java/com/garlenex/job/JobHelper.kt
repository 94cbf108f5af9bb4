/*
 * Registers the weekly cleanup and holds the job ids used by background work. On API 21 and later
 * it schedules EventDeletionJobService through JobScheduler, but only when no pending job has
 * jobId. Older devices get a repeating alarm that starts EventDeletionJobServiceKitKat.
 */
package com.garlenex.job

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import java.util.concurrent.TimeUnit

object JobHelper {
    /**
     * Differs from jobId, so the JobIntentService work in LikeIndexingUpdateService does not clash
     * with the scheduled cleanup job.
     */
    val intentJobId = 1001

    fun scheduleEventDeletion(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            // The pending-job check stops repeated calls from replacing the existing periodic job.
            if (jobScheduler.allPendingJobs
                            .firstOrNull { jobInfo -> jobInfo.id == jobId } == null) {
                jobScheduler.schedule(JobInfo
                        .Builder(jobId, ComponentName(context, EventDeletionJobService::class.java))
                        .setPeriodic(TimeUnit.DAYS.toMillis(7))
                        .build())
            }
        } else {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // AlarmManager replaces an earlier alarm that has an equal PendingIntent, so each call
            // restarts the seven-day wait. RTC alarms do not wake the device.
            alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + TimeUnit.DAYS.toMillis(7),
                    TimeUnit.DAYS.toMillis(7), PendingIntent.getService(context, 0, Intent(context,
                    EventDeletionJobServiceKitKat::class.java), 0))
        }
    }

    private val jobId = 1000
}
