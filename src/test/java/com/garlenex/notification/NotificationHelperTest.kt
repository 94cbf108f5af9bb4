package com.garlenex.notification

import android.os.Looper
import com.garlenex.GoldstarApplication
import com.garlenex.helper.FirebaseHelper
import com.garlenex.testing.TestServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Push preferences (the opt-in dialog and the account settings), against the replacement
 * server: a change is stored and registers this device's token, an unchanged choice sends
 * nothing, and turning both kinds off unregisters the device.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationHelperTest {
    private val app = RuntimeEnvironment.getApplication() as GoldstarApplication
    private val repository get() = app.repository

    private fun setEnabled(lifecycle: Boolean, promotional: Boolean): Boolean {
        val done = CountDownLatch(1)
        NotificationHelper.setPushNotificationsEnabled(lifecycle, promotional, force = false) { done.countDown() }
        // true when the callback had already run before the call returned, i.e. nothing was sent
        val immediate = done.count == 0L
        // the callback comes on the main thread, which this test holds: run its queue while waiting
        repeat(100) { if (done.count > 0) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle() } }
        assertTrue(done.await(0, TimeUnit.SECONDS))
        return immediate
    }

    @Test
    fun aChangedChoiceRegistersTheDeviceAndAnUnchangedOneSendsNothing() = runBlocking {
        TestServer.pointAppAt(app)
        repository.loginViaEmail("ada@example.com", "tickets123", TestServer.clientId, TestServer.clientSecret)
        val userId = repository.getUser()!!.id
        val token = FirebaseHelper.CloudMessaging.getFcmToken()

        assertFalse(setEnabled(lifecycle = true, promotional = false))
        val stored = app.preferences.getUserNotificationDataForUserId(userId)!!
        assertTrue(stored.isLifecycleEnabled)
        assertFalse(stored.isPromotionalEnabled)
        val registration = repository.getNotificationPrefs(token)!!
        assertTrue(registration.lifecyclePreference)
        assertFalse(registration.promotionalPreference)

        assertTrue(setEnabled(lifecycle = true, promotional = false))

        assertFalse(setEnabled(lifecycle = false, promotional = false))
        assertFalse(app.preferences.getUserNotificationDataForUserId(userId)!!.areNotificationsEnabled())
        assertNull(runCatching { repository.getNotificationPrefs(token) }.getOrNull())
    }
}
