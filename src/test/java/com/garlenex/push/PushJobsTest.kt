/*
 * Drives push and analytics code through the entry points the app wires up itself: OneSignal's
 * opened handler, FcmTokenListenerService.onNewToken, and the Snowplow emitter's flush once
 * connectivity returns. Results are checked on TestServer, which records tracked pushes, collected
 * analytics events and notification registrations. Every check polls through waitFor, idling the
 * main looper between tries.
 */
package com.garlenex.push

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.garlenex.GoldstarApplication
import com.garlenex.analytics.SnowplowUtil
import com.garlenex.helper.FirebaseHelper
import com.garlenex.notification.FcmTokenListenerService
import com.garlenex.testing.TestServer
import com.onesignal.OSNotification
import com.onesignal.OSNotificationOpenedResult
import com.onesignal.OneSignal
import com.snowplowanalytics.snowplow.tracker.Tracker
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Push and the analytics flush, each from its own entry: the handler OneSignalHelper
 * registered at startup, the FCM token service, and the worker startup scheduled.
 */
@RunWith(RobolectricTestRunner::class)
class PushJobsTest {
    private val app = RuntimeEnvironment.getApplication() as GoldstarApplication

    private fun <T> waitFor(what: () -> T?): T? {
        // Checks before each wait and returns the first non-null value; otherwise it idles the
        // main looper and sleeps 100 ms, giving up with null after 100 tries, about ten seconds.
        repeat(100) { what()?.let { return it }; shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) }
        return null
    }

    @Test
    fun anOpenedNotificationReachesTheRegisteredHandlerAndIsReportedToTheServer() {
        // custom holds a JSON object as a string; its i and event_id come back on the server under
        // push[custom][...] keys.
        val payload = """{"custom":"{\"i\":\"push-35\",\"event_id\":\"3\"}"}"""
        OneSignal.openedHandler!!.notificationOpened(
                OSNotificationOpenedResult(OSNotification("event_reminder", "Tonight", payload)))

        val tracked = waitFor { TestServer.server.trackedPushes().lastOrNull { it["push[custom][i]"] == "push-35" } }
        assertEquals("3", tracked?.get("push[custom][event_id]"))
    }

    @Test
    fun anOpenedNotificationIsCountedUnderItsTemplatesType() {
        // Events collected by earlier tests stay on the server, so only those whose dtm is at or
        // after this moment are counted.
        val since = System.currentTimeMillis()
        // the events recorded from here on (dtm: when the device recorded each)
        fun opened() = TestServer.server.collectedEvents()
            .filter { it["se_ac"] == "Opened Push Notification" && it["dtm"].toString().toLong() >= since }.map { it["se_pr"].toString() }
        listOf("venue_new_show", "purchase_receipt", "weekly_digest").forEach {
            OneSignal.openedHandler!!.notificationOpened(OSNotificationOpenedResult(OSNotification(it, null, null)))
        }
        OneSignal.openedHandler!!.notificationOpened(null)

        // Four opens are sent, including the null one, so the wait ends once four events are in;
        // sorting removes arrival order.
        val types = waitFor { opened().takeIf { it.size >= 4 } }
        assertEquals(listOf("normal", "normal", "purchase", "venue"), types?.sorted())
    }

    @Test
    fun aNewFcmTokenResendsTheStoredChoiceToTheServer(): Unit = runBlocking {
        TestServer.signIn()
        val repository = app.repository
        val token = FirebaseHelper.CloudMessaging.getFcmToken()
        // Removes any earlier registration first, ignoring failure, so the later check can only
        // pass on a registration made by onNewToken.
        runCatching { repository.unregisterPushNotifications(token) }
        // The check below looks for exactly lifecycle off and promotional on, so a registration
        // with other preferences does not pass.
        app.preferences.setUserNotificationData(repository.getUser()!!.id, isLifecycleEnabled = false, isPromotionalEnabled = true)

        Robolectric.setupService(FcmTokenListenerService::class.java).onNewToken(token!!)

        // the server registers the device first and then takes the stored choice
        val registration = waitFor {
            runCatching { runBlocking { repository.getNotificationPrefs(token) } }.getOrNull()
                    ?.takeIf { it.promotionalPreference && !it.lifecyclePreference }
        }
        assertNotNull(registration)
        // Unregistering afterwards leaves the shared server without this device's registration for
        // later tests.
        repository.unregisterPushNotifications(token)
    }

    @Test
    fun theFlushScheduledAtStartupSendsWhatWasTrackedOffline() {
        // The tracker is a private field of SnowplowUtil, read by reflection to reach its
        // emitter's store and status.
        val emitter = (SnowplowUtil::class.java.getDeclaredField("tracker").apply { isAccessible = true }.get(app.analytics.snowplow) as Tracker).emitter
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val connected = connectivity.activeNetworkInfo
        // offline, the tracker keeps the event and stops sending
        shadowOf(connectivity).setActiveNetworkInfo(null)
        app.analytics.snowplow.trackSearch("flush-36")
        // Waits until the event is stored and the emitter has stopped, so it is held rather than
        // already sent.
        assertNotNull(waitFor { true.takeIf { emitter.eventStore.size > 0 && !emitter.emitterStatus } })
        fun sent() = TestServer.server.collectedEvents().any { it["se_la"] == "flush-36" }
        assertFalse(sent())

        // back online: the flush waits for a validated connection, then sends
        shadowOf(connectivity).setActiveNetworkInfo(connected)
        // The capabilities include both internet and validated, which the wait for a validated
        // connection needs.
        val online = ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        // Waits for a network callback to be registered, since one registered later would miss the
        // change fed to it next.
        waitFor { shadowOf(connectivity).networkCallbacks.takeIf { it.isNotEmpty() } }
        shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(connectivity.activeNetwork!!, online) }

        assertNotNull(waitFor { true.takeIf { sent() } })
    }
}
