/*
 * Starts the app through AppDriver against the test server and checks the work done at application
 * start and in MainActivity, from scheduled jobs and analytics identity to the screens that links,
 * sessions and version checks lead to. Each test signs in through TestServer or LoginHelper when
 * it needs a user, then launches or opens a link, denies any permission request, and settles the
 * main looper. Waits are bounded loops of settles that stop once the expected text shows, since
 * network calls to the server can outlast one settle.
 */
package com.garlenex.start

import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import androidx.work.WorkManager
import com.garlenex.GoldstarApplication
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.helper.LoginHelper
import com.garlenex.job.SnowplowFlushingWorker
import com.garlenex.repository
import com.garlenex.testing.AppDriver
import com.garlenex.testing.TestServer
import com.garlenex.ui.MainActivity
import com.garlenex.ui.mytickets.YourTicketsFragment
import com.snowplowanalytics.snowplow.tracker.Tracker
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

/** Application start, MainActivity's links, update check and 401 path, the start screen, the main container. */
@RunWith(RobolectricTestRunner::class)
class StartJobsTest {
    /**
     * The cast relies on the runner building the manifest's application class, which exposes
     * segmentAnalytics.
     */
    private val app = RuntimeEnvironment.getApplication() as GoldstarApplication

    /**
     * Reads the private tracker field of the Snowplow wrapper by reflection and returns the uid
     * its subject carries.
     */
    private fun analyticsUserId() = (analytics.snowplow.javaClass.getDeclaredField("tracker")
        .apply { isAccessible = true }.get(analytics.snowplow) as Tracker).subject.subject["uid"]

    /**
     * Opens the link in MainActivity by an explicit intent, denies any permission request, then
     * settles up to five more times until the sign-in field or the tickets title shows.
     */
    private fun openLink(link: String, referrer: Uri? = null) = AppDriver.start(
        Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app, MainActivity::class.java).putExtra(Intent.EXTRA_REFERRER, referrer)
    ).also { app ->
        app.answerPermission(false)
        // the start screen's checks can outlast one settle
        repeat(5) { if (app.texts().none { it.startsWith("[emailEt") || it == "Your tickets" }) app.settle() }
    }

    @Test
    fun applicationStartRunsEveryStepAndFollowsTheAccount() {
        val start = AppDriver.launch().apply { answerPermission(false) }
        // signed out, the start screen looks for a Smart Lock sign-in (none here: Play services are absent)
        val smartLock = { ShadowLog.getLogs().any { it.msg.startsWith("Smart Lock email and/or password is null or blank") } }
        // Up to ten settles until the start screen logs that no stored credentials came back.
        repeat(10) { if (!smartLock()) start.settle() }
        assertTrue(smartLock())
        val channel = app.getSystemService(NotificationManager::class.java)
            .getNotificationChannel(app.getString(R.string.default_notification_channel_id))
        assertNotNull(channel)
        // Unique work named after the worker class: exactly one entry shows that start scheduled
        // the flush once.
        val flush = WorkManager.getInstance(app).getWorkInfosForUniqueWork(SnowplowFlushingWorker::class.java.name).get()
        assertEquals(1, flush.size)
        assertNotNull(app.segmentAnalytics)

        TestServer.signIn()
        // After sign-in the analytics uid equals the user's id as a string; logout must clear it
        // to null.
        assertEquals(repository.getUser()!!.id.toString(), analyticsUserId())
        repository.logout()
        assertNull(analyticsUserId())
    }

    @Test
    fun storedSessionStartsOnTicketsAndAnExpiredOneOnSignIn() {
        TestServer.signIn()
        val app = AppDriver.launch()
        app.answerPermission(false)
        // Up to five settles until the tickets title shows, since loading the tickets needs
        // network calls.
        repeat(5) { if ("Your tickets" !in app.texts()) app.settle() }
        assertTrue(app.texts().toString(), "Your tickets" in app.texts())

        // the server refuses the session (401): back to the start, signed out
        com.garlenex.api.ApiPreferences.getInstance(app.activity).accessToken = "expired"
        // runCatching swallows the expected refusal; only its side effect, signing out, matters
        // here.
        runCatching { runBlocking { repository.refreshUser() } }
        app.settle()
        assertFalse(repository.isLoggedIn)
        // Any permission request made once the start screen returns is denied before waiting for
        // the sign-in field.
        app.answerPermission(false)
        repeat(5) { if (app.texts().none { it.startsWith("[emailEt") }) app.settle() }
        assertTrue(app.texts().toString(), app.texts().any { it.startsWith("[emailEt") })
    }

    @Test
    fun myTicketsShortcutOpensTheTicketsOverTheMainScreen() {
        TestServer.signIn()
        // Set before opening the link, so the check below shows that a shortcut start keeps the
        // stored push token.
        repository.setPushToken("device-token")
        // opened from another app, whose host is the referrer
        val shortcut = openLink("tickets://tickets.example/shortcuts/my_tickets", Uri.parse("android-app://com.example.launcher"))
        shortcut.settle()
        assertEquals("device-token", repository.getPushToken())
        val fragments = (shortcut.activity as MainActivity).supportFragmentManager.fragments
        // The tickets fragment must be the last one, on top of the main screen's fragments.
        assertTrue(fragments.toString(), fragments.last() is YourTicketsFragment)
        assertTrue(shortcut.texts().toString(), "Your tickets" in shortcut.texts())
    }

    @Test
    fun mainScreenShowsTheConnectionBanner() {
        val main = AppDriver.signedIn()
        // what checkout calls after a purchase (SelectTicketsFragment: the server's success message)
        (main.activity as MainActivity).showMessage(true, "Tickets are on their way")
        main.settle()
        assertTrue(main.texts().toString(), "Tickets are on their way" in main.texts())
        (main.activity as MainActivity).showMessage(false)
        main.settle()
        // showMessage with false and no text makes the banner show the disconnected title.
        assertTrue(main.texts().toString(), app.getString(R.string.disconnected_title) in main.texts())
    }

    @Test
    fun emailChangeLinkConfirmsTheNewAddress() {
        val mailed = mutableListOf<String>()
        // Collects the message of each record the stub server logs; the server's mails are read
        // from these records.
        val mail = object : Handler() {
            override fun publish(record: LogRecord) { mailed += record.message }
            override fun flush() {}
            override fun close() {}
        }
        // Attached only around signup and the address change, and removed in finally so later
        // tests keep a plain logger.
        Logger.getLogger("stubserver").addHandler(mail)
        // nanoTime makes the address new on each run, so signup never meets an existing account.
        val email = "move${System.nanoTime()}@example.com"
        val newEmail = "moved-$email"
        try {
            runBlocking {
                LoginHelper.signupWithEmail(email, "first-pass", "94110")
                repository.updateAccountInfo(repository.getUser()?.name, email = newEmail)
            }
        } finally {
            Logger.getLogger("stubserver").removeHandler(mail)
        }
        // Takes the last change record and keeps what follows ": ", the confirmation link itself.
        val link = mailed.last { it.startsWith("e-mail change for") }.substringAfter(": ")
        val app = openLink(link)
        assertTrue(app.texts().toString(), app.texts().contains(app.activity.getString(R.string.address_confirmation_success)))
        assertEquals(newEmail, repository.getUser()?.email)

        // Opening the same link a second time must fail and show the server's expiry message.
        val again = openLink(link)
        assertTrue(again.texts().toString(), again.texts().contains(again.activity.getString(R.string.address_confirmation_failure)))
        assertTrue(again.texts().toString(), "That confirmation link has expired." in again.texts())
    }

    @Test
    fun anAppOlderThanTheRemoteMinimumAsksForTheUpdate() {
        // remote config's android_min_version is 0: an installed version below it needs the update
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).longVersionCode = -1
        // Launching with that version must stop on the update screen and never reach sign-in.
        val update = AppDriver.launch()
        assertTrue(update.texts().toString(), update.texts().contains(app.getString(R.string.title_need_update)))
        assertFalse(update.texts().any { it.startsWith("[emailEt") })
    }
}
