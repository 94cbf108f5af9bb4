/*
 * Sets up process-wide services when the app starts and keeps user identity in sync across them
 * when the signed-in account changes. The repository, preferences and analytics are created lazily
 * on first access. onCreate stores the static app reference first, registers this object as the
 * repository's account listener, then initializes SDKs, schedules the periodic flush and builds
 * the Segment client. onAccountUpdated then sends the current user id, or null, to crash
 * reporting, Sift, analytics and Segment.
 */
package com.garlenex

import android.app.Application
import android.os.Build
import android.util.Log
import androidx.work.Configuration
import com.garlenex.analytics.Analytics
import com.garlenex.analytics.SegmentHelper
import com.garlenex.analytics.SnowplowUtil
import com.garlenex.helper.FirebaseHelper
import com.garlenex.helper.SiftHelper
import com.garlenex.job.WorkerHelper
import com.garlenex.model.rest.bean.User
import com.garlenex.notification.NotificationHelper
import com.garlenex.notification.OneSignalHelper
import com.garlenex.repository.OnAccountUpdatedListener
import com.garlenex.repository.Repository
import com.garlenex.util.Preferences
import com.garlenex.util.async
import com.garlenex.util.logError
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.segment.analytics.kotlin.destinations.firebase.FirebaseDestination
import com.ticketmaster.presence.time.SecureEntryClock
import com.usebutton.sdk.Button

open class GoldstarApplication : Application(), OnAccountUpdatedListener, Configuration.Provider {

    /**
     * Each instance is created only when its delegated property below is first read; analytics
     * builds its SnowplowUtil first because the analytics instance is obtained from it.
     */
    private val repositoryLazy = lazy { Repository.getInstance(this) }
    private val preferencesLazy = lazy { Preferences.getInstance(this) }
    private val analyticsLazy = lazy {
        val snowplowUtil = SnowplowUtil.getInstance(this)
        Analytics.getInstance(snowplowUtil)
    }

    var segmentAnalytics: com.segment.analytics.kotlin.core.Analytics? = null
        private set

    val repository by repositoryLazy

    val preferences by preferencesLazy

    val analytics by analyticsLazy

    /**
     * WorkManager takes its settings from this provider, so its logging is limited to errors.
     */
    override fun getWorkManagerConfiguration(): Configuration {
        return Configuration.Builder()
                .setMinimumLoggingLevel(Log.ERROR)
                .build()
    }

    override fun onCreate() {
        // Assigned before any other step, because reading the lateinit companion property (or the
        // Any.app extensions) while it is unset throws UninitializedPropertyAccessException.
        GoldstarApplication.app = this
        super.onCreate()
        repository.setAccountUpdatedListener(this)
        FirebaseHelper.initialize(this)
        analytics.startSession()
        Button.configure(this, getString(R.string.button_api_key))
        OneSignalHelper.initialize(this)
        // Notification channels exist only from API 26 (O) onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) NotificationHelper.createNotificationChannel()
        WorkerHelper.schedulePeriodicFlush()
        val ctx = this.applicationContext
        // Lifecycle events are tracked, and events are flushed once 3 are queued or every 10
        // seconds.
        segmentAnalytics = com.segment.analytics.kotlin.android.Analytics("YOUR_SEGMENT_WRITE_KEY", ctx) {
            trackApplicationLifecycleEvents = true
            flushAt = 3
            flushInterval = 10
        }
        segmentAnalytics?.add(FirebaseDestination(this.applicationContext))
        // Throwable is caught, so a failed time sync is only logged and startup still completes.
        try {
            SecureEntryClock.getInstance(this).syncTime()
        } catch (t: Throwable) {
            logError("Error syncing time for Safetix", t)
        }
    }

    /**
     * A null user means there is no signed-in account; the null id is passed on to Sift and
     * analytics as is.
     */
    override fun onAccountUpdated(user: User?) {

        user?.let {
            FirebaseCrashlytics.getInstance().setUserId("${user.id}")
            OneSignalHelper.createTagsFromAccount(user)
        }
        SiftHelper.setSiftUserId(user?.id?.toString())
        analytics.setUserId(user?.id?.toString())
        // Segment is reset only on sign-out and is identified only when the user has a ttgId; a
        // user without one gets neither call.
        if (user == null) {
            segmentAnalytics?.reset()
        } else if (user.ttgId != null) {
            SegmentHelper().identify()
        }

    }

    // Older listings screens: a submitted query is kept among the user's recent searches, which the
    // server records from a listings search with that text (as the current search screen does)
    fun saveSearchQuery(query: String) {
        // The results are discarded, and a failure is only logged.
        async(this) { repository.getListingResults(query = query) }
            .onError { logError("Error saving the search query", it) }
    }

    /**
     * A null query is ignored.
     */
    fun setSearchQuery(query: String?) {
        query?.let { saveSearchQuery(it) }
    }

    companion object {
        lateinit var app: GoldstarApplication
    }

}
