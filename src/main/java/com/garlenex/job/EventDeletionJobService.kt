/*
 * Runs the weekly expired-show cleanup on API 21 and later when JobScheduler fires the job that
 * JobHelper registers. onCreate gets the repository before any job can start. onStartJob hands
 * repository.clearCache to a Task and reports the run as done through jobFinished from the task's
 * complete callback.
 */
package com.garlenex.job

import android.annotation.TargetApi
import android.app.job.JobParameters
import android.app.job.JobService
import android.os.Build
import com.garlenex.repository.Repository
import com.garlenex.util.LogUtil
import com.garlenex.util.Task

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class EventDeletionJobService : JobService() {
    private val logTag = javaClass.simpleName
    private lateinit var repository: Repository

    override fun onCreate() {
        LogUtil.d(logTag, "Creating $logTag...")
        super.onCreate()
        repository = Repository.getInstance(applicationContext)
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        LogUtil.d(logTag, "Background job of deleting events with expired shows finished prematurely")
        // Returning false tells the scheduler not to retry this run after a stop; the periodic
        // schedule still fires the next time.
        return false
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        LogUtil.d(logTag, "Starting background job of deleting events with expired shows...")
        Task({ repository.clearCache() })
                .onError { re -> LogUtil.e(logTag, "Error completing job", re) }
                .onComplete {
                    LogUtil.d(logTag, "Background job of deleting events with expired shows finished")
                    // Passing false marks the run as done without asking for a retry.
                    jobFinished(params, false)
                }
                .runWithOwner(this)
        // Returning true keeps the job open after this method returns, until jobFinished is called
        // from the task's complete callback.
        return true
    }
}
