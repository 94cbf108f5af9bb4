/*
 * Runs the account flows under Robolectric against the test server and asserts on visible texts
 * and the repository's user. Outgoing "mail" is caught by a java.util.logging handler that is
 * attached to the "stubserver" logger before each test and removed after it, and which appends
 * each logged message to mailed. Tests start from signInScreen or from an activity opened with a
 * crafted Intent. A link must be requested, through the UI or a direct call inside runBlocking,
 * before linkFor can read it.
 */
package com.garlenex.account

import android.content.Intent
import android.net.Uri
import com.garlenex.helper.LoginHelper
import com.garlenex.repository
import com.garlenex.testing.AppDriver
import com.garlenex.testing.TestServer
import com.garlenex.ui.DetailActivity
import com.garlenex.ui.MainActivity
import com.garlenex.ui.login.MagicLinkDeepLinkActivity
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

/** Sign-in and sign-up, a new password from the reset link, the e-mail's sign-in link. */
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {
    /** The links the server "e-mails" (its log lines "... for EMAIL: URL"). */
    private val mailed = mutableListOf<String>()
    /**
     * Only the raw message is kept; flush and close have nothing to do for an in-memory list.
     */
    private val mail = object : Handler() {
        override fun publish(record: LogRecord) { mailed += record.message }
        override fun flush() {}
        override fun close() {}
    }

    @Before fun listen() { Logger.getLogger("stubserver").addHandler(mail) }
    /**
     * The logger is shared by name, so without removal the handlers of earlier tests would stay
     * attached and keep collecting.
     */
    @After fun stop() { Logger.getLogger("stubserver").removeHandler(mail) }

    private fun linkFor(kind: String, email: String) =
        mailed.last { it.startsWith("$kind for $email") }.substringAfter(": ")

    /**
     * The permission request is declined. The loop never fails on its own, so a field that never
     * appears fails later, at the first type or tap.
     */
    private fun signInScreen() = AppDriver.launch().also { app ->
        app.answerPermission(false)
        // the start screen's checks can outlast one settle
        repeat(5) { if (app.texts().none { it.startsWith("[emailEt") }) app.settle() }
    }

    /**
     * What follows Continue depends on what the server knows of the e-mail: a password field,
     * sign-up or a magic-link notice.
     */
    private fun AppDriver.enterEmail(email: String) {
        type("emailEt", email)
        tap("loginButton")
    }

    /**
     * Null when the id isn't in the current activity or no error is set.
     */
    private fun fieldError(app: AppDriver, id: Int) =
        app.activity.findViewById<TextInputLayout>(id)?.error?.toString()

    @Test
    fun existingUserSignsInWithPassword() {
        val app = signInScreen()
        app.enterEmail("ada@example.com")
        app.type("password_edit_text", "tickets123")
        app.tap("submit_button")
        assertTrue(app.texts().toString(), "Your tickets" in app.texts())
        assertEquals("ada@example.com", repository.getUser()?.email)
    }

    @Test
    fun aSignedOutStarOnTheOlderDetailHostShowsTheSignInScreenOverIt() {
        // an event in the older screens' detail host (as a widget row opens it)
        val app = AppDriver.start(DetailActivity.Builder(RuntimeEnvironment.getApplication())
            .selfLink("${TestServer.server.baseUrl()}/events/1").id(1).build())
        // Starring while signed out brings a prompt; tapping OK is expected to lead to the e-mail
        // sign-in screen over the detail host.
        app.tap("starButton")
        app.tap("OK")
        app.enterEmail("ada@example.com")
        app.type("password_edit_text", "tickets123")
        app.tap("submit_button")
        assertEquals("ada@example.com", repository.getUser()?.email)
    }

    @Test
    fun unknownEmailSignsUpWithPasswordAndPostalCode() {
        // A nanoTime address is one the server has not seen, so Continue takes the sign-up path.
        val email = "new${System.nanoTime()}@example.com"
        val app = signInScreen()
        app.enterEmail(email)
        assertTrue(app.texts().toString(), "Create account" in app.texts() || app.texts().any { it.contains("Sign up") })
        app.type("password_edit_text", "secret99")
        app.tap("submit_button")
        // Sign-up goes on to a territory step: the postal code is searched and its suggestion
        // tapped.
        app.type("territory_search", "94110")
        app.tap("San Francisco, CA")
        assertTrue(app.texts().toString(), "San Francisco" in app.texts())
        app.tap("confirmButton")
        app.settle()
        assertEquals(email, repository.getUser()?.email)
        assertTrue(app.texts().toString(), "Your tickets" in app.texts())
    }

    @Test
    fun signUpThatTheServerRefusesShowsItsReason() {
        val app = signInScreen()
        app.enterEmail("short${System.nanoTime()}@example.com")
        // the screen accepts two characters; the server asks for six
        app.type("password_edit_text", "abc")
        app.tap("submit_button")
        app.type("territory_search", "94110")
        app.tap("San Francisco, CA")
        app.tap("confirmButton")
        // The refusal leaves the repository signed out and shows the server's message.
        assertFalse(repository.isLoggedIn)
        assertTrue(app.texts().toString(), app.texts().any { it.contains("is too short") })
    }

    @Test
    fun passwordlessUserIsSentAMagicLink() {
        val app = signInScreen()
        app.enterEmail("grace@example.com")
        // linkFor throws when no such line was logged, so reaching the assert shows the link was
        // sent.
        assertNotNull(linkFor("magic link", "grace@example.com"))
        assertTrue(app.texts().toString(), app.texts().any { it.contains("grace@example.com") })
        assertNotNull(app.find("use_password_button"))
    }

    @Test
    fun wrongPasswordAndBadEmailShowTheScreensErrors() {
        val app = signInScreen()
        // a malformed or empty e-mail leaves Continue disabled
        app.type("emailEt", "ada@")
        assertFalse(app.find("loginButton").isEnabled)
        app.type("emailEt", "")
        assertFalse(app.find("loginButton").isEnabled)

        app.enterEmail("ada@example.com")
        app.type("password_edit_text", "wrong-one")
        app.tap("submit_button")
        assertFalse(repository.isLoggedIn)
        val error = fieldError(app, com.garlenex.R.id.password_input_layout)
        assertTrue("field error: $error / ${app.texts()}", error?.contains("password", ignoreCase = true) == true)
    }

    @Test
    fun resetLinkOpensTheNewPasswordScreenAndSetsIt() {
        val email = "reset${System.nanoTime()}@example.com"
        runBlocking {
            LoginHelper.signupWithEmail(email, "first-pass", "94110")
            // Cleared so that the reset link is opened with no stored user.
            repository.clearUser()
            // what ForgotPasswordFragment's resend asks for
            LoginHelper.forgotPassword(email)
        }
        val link = linkFor("password reset", email)
        // setClass routes the view intent to MainActivity, which gets the reset link as its data.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        val app = AppDriver.start(intent).also { it.answerPermission(false) }
        app.type("passwordEt", "second-pass")
        app.tap("submitButton")
        // The e-mail field appears after the submit; the sign-in below with second-pass shows that
        // the new password was stored.
        assertTrue(app.texts().toString(), app.texts().any { it.startsWith("[emailEt") })

        app.enterEmail(email)
        app.type("password_edit_text", "second-pass")
        app.tap("submit_button")
        assertEquals(email, repository.getUser()?.email)
    }

    @Test
    fun magicLinkSignsInAndReturnsToMainActivity() {
        runBlocking { repository.createMagicLink("grace@example.com") }
        val link = linkFor("magic link", "grace@example.com")
        // Appending with "&" relies on the mailed link already having a query string.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("$link&return_to=/my_tickets"))
            .setClass(RuntimeEnvironment.getApplication(), MagicLinkDeepLinkActivity::class.java)
        val app = AppDriver.start(intent)
        assertEquals("grace@example.com", repository.getUser()?.email)
        // The deep-link activity must start MainActivity with /my_tickets as the data path and
        // then finish itself.
        val next = shadowOf(app.activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertEquals("/my_tickets", next.data?.path)
        assertTrue(app.activity.isFinishing)

        // the link is single-use: opened again, it shows why it failed
        repository.logout()
        val again = AppDriver.start(intent)
        assertFalse(repository.isLoggedIn)
        assertTrue(again.texts().toString(), again.texts().any { it.contains("expired") })
    }

    /** The older login screens' Facebook members: sign-up, then sign-in by that Facebook id; an unknown id is refused. */
    @Test
    fun facebookSignupThenSignInByItsFacebookId() {
        val email = "fb${System.nanoTime()}@example.com"
        val facebookId = "fb-${System.nanoTime()}"
        runBlocking {
            assertTrue(repository.facebookSignup(email, facebookId, "token", "94110"))
            // An unknown id has to fail with an exception, not a null user; runCatching turns that
            // into isSuccess false.
            assertFalse(runCatching { repository.facebookLogin(null, "fb-unknown", "token") }.isSuccess)
            assertEquals(email, repository.facebookLogin(null, facebookId, "token")?.email)
            assertTrue(repository.getCurrentUser()?.connectedToFacebook == true)
        }
    }
}
