/*
 * Robolectric tests that drive the signed-in account screens through AppDriver against TestServer.
 * Most tests start from accountHub(), which signs in, launches the app, declines the permission
 * prompt, opens the purchase flow and backs out to the hub. The tests tap views by id name or text
 * and assert on app.texts(). Server-side effects are checked through repository calls made with
 * runBlocking. editProfileSavesTheNameAndLogsOut restores the server name in a finally block so
 * that later tests see the original user.
 */
package com.garlenex.account

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.garlenex.R
import com.garlenex.api.ApiPreferences
import com.garlenex.model.GoldstarEnvironment
import com.garlenex.repository
import com.garlenex.testing.AppDriver
import com.garlenex.testing.TestServer
import com.garlenex.ui.MainActivity
import com.garlenex.ui.WebViewFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The account hub and the screens it leads to, for a signed-in user. The hub's
 * way in is MainActivity.openAccountScreens (after a purchase: account, tickets, ticket stacked).
 */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    /**
     * Must run before AppDriver.launch so that the app starts already signed in.
     */
    private fun accountHub(): AppDriver {
        TestServer.signIn()
        val app = AppDriver.launch()
        // Declines the location prompt that the start screen opens.
        app.answerPermission(false)
        // the start screen's checks can outlast one settle
        repeat(5) { if ("Your tickets" !in app.texts()) app.settle() }
        (app.activity as MainActivity).openPurchase(5001)
        app.settle()
        app.back()
        app.back()
        return app
    }

    /** The server's answer to a call made on another thread, waited for up to five seconds. */
    private fun eventually(check: () -> Boolean) = (1..20).any { check() || run { Thread.sleep(250); false } }

    /**
     * Matches substrings, so text inside a longer string also counts.
     */
    private fun AppDriver.shows(text: String) = texts().any { it.contains(text) }

    /**
     * Lists the class of every fragment in the support fragment manager, not only the visible one.
     */
    private fun AppDriver.topFragments() =
        (activity as FragmentActivity).supportFragmentManager.fragments.map { it.javaClass }

    /**
     * Fires the first ClickableSpan whose covered text contains label by calling onClick directly
     * rather than by a touch. It throws if the view's text is not Spanned or no span matches.
     */
    private fun AppDriver.clickLink(id: Int, label: String) {
        val view = activity.findViewById<TextView>(id)
        val text = view.text as Spanned
        text.getSpans(0, text.length, ClickableSpan::class.java)
            .first { text.substring(text.getSpanStart(it), text.getSpanEnd(it)).contains(label) }
            .onClick(view)
        settle()
    }

    @Test
    fun hubShowsTheUserAndOpensEachEntry() {
        val app = accountHub()
        val name = repository.getUser()!!.name!!
        assertTrue(app.texts().toString(), app.shows(name) && app.shows("Your likes") && app.shows("Settings"))
        // Pairs an entry's id name with text that only its screen shows. After each back the
        // user's name must show again, so every entry is opened from the hub itself.
        for ((entry, screen) in listOf("tickets_layout" to "Upcoming", "my_stars_layout" to "Venues",
                "account_settings_layout" to "E-mail preferences", "edit_profile_text" to "Change photo",
                "rewards_card" to "Read about rewards")) {
            app.tap(entry)
            assertTrue("$entry: ${app.texts()}", app.shows(screen))
            app.back()
            assertTrue("back from $entry: ${app.texts()}", app.shows(name))
        }
    }

    @Test
    fun aboutAndHelpShowTheirEntries() {
        val app = accountHub()
        app.tap("account_settings_layout")
        app.tap("About")
        assertTrue(app.texts().toString(), app.shows("Terms of service") && app.shows("Version"))
        app.back()
        app.tap("Help")
        assertTrue(app.texts().toString(), app.shows("Contact customer service"))
    }

    @Test
    fun mailingPreferencesAreReadAndUpdated() {
        val app = accountHub()
        app.tap("account_settings_layout")
        app.tap("E-mail preferences")
        // The server list is read before the tap; the row is found by its headline, or by its name
        // when the headline is null.
        val before = runBlocking { repository.getEmailPreferences() }!!.mailingLists.first()
        assertTrue(app.texts().toString(), app.shows(before.headline ?: before.name!!))
        app.tap(before.headline ?: before.name!!)
        // The toggle reaches the server on another thread, so the test polls instead of reading
        // once.
        assertTrue(eventually {
            runBlocking { repository.getEmailPreferences() }!!.mailingLists.first { it.id == before.id }.isSubscribed != before.isSubscribed
        })
    }

    @Test
    fun editProfileSavesTheNameAndLogsOut() {
        val app = accountHub()
        val original = repository.getUser()!!.name
        // The finally block puts back the server's name even when an assertion fails, so the
        // rename does not leak into other tests.
        try {
            app.tap("edit_profile_text")
            app.type("nameEditText", "Ada Renamed")
            app.tap("Save")
            assertEquals("Ada Renamed", runBlocking { repository.refreshUser() }?.name)
        } finally {
            runBlocking { repository.updateAccountInfo(original) }
        }
        app.tap("Log out")
        // the start screen asks for the location again
        app.answerPermission(false)
        assertFalse(repository.isLoggedIn)
        // The sign-in form's e-mail field among the texts shows that the app returned to the start
        // screen.
        assertTrue(app.texts().toString(), app.texts().any { it.startsWith("[emailEt") })
    }

    @Test
    fun editProfileRefusesMismatchedPasswordsAndAnEmptyEmail() {
        val app = accountHub()
        val name = repository.getUser()!!.name
        app.tap("edit_profile_text")
        app.type("nameEditText", "Not Saved")
        app.type("passwordEditText", "abcdef")
        app.type("confirmPasswordEditText", "abcxyz")
        app.tap("Save")
        assertTrue(app.texts().toString(), app.shows("The passwords do not match."))

        // The second save fixes the passwords but empties the e-mail. The mismatch message must
        // now be gone, and the name must be unchanged because neither save reached the server.
        app.type("confirmPasswordEditText", "abcdef")
        app.type("emailEditText", "")
        app.tap("Save")
        assertTrue(app.texts().toString(), app.shows("Please enter a valid e-mail address."))
        assertFalse(app.texts().toString(), app.shows("The passwords do not match."))
        assertEquals(name, runBlocking { repository.refreshUser() }?.name)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun profilePhotoFromTheCameraIsUploadedOnSave() {
        val app = accountHub()
        val context = RuntimeEnvironment.getApplication()
        // Together with the resolve info added below, this makes the device report a camera, grant
        // the permission and have an app for the capture intent.
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        shadowOf(context).grantPermissions(android.Manifest.permission.CAMERA)
        // a device with a camera app
        shadowOf(context.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera.app"; name = "camera.app.Capture" } })
        val before = repository.getUser()!!.profilePhotoUrl
        // Taps change photo, picks the first entry of the dialog list on the newest screen, then
        // pops started activities until the capture intent appears.
        fun openCamera() = app.run {
            tap("changePhotoButton")
            findList(screens().last()).performItemClick(null, 0, 0)
            settle()
            generateSequence { shadowOf(activity).nextStartedActivityForResult }.first { it.intent.action == MediaStore.ACTION_IMAGE_CAPTURE }
        }
        // a camera backed out of leaves no photo to upload: the profile saves as it was
        app.tap("edit_profile_text")
        // A cancelled capture: saving afterwards must still succeed without any photo.
        shadowOf(app.activity).receiveResult(openCamera().intent, Activity.RESULT_CANCELED, null)
        app.settle()
        app.tap("Save")
        assertTrue(app.texts().toString(), app.shows("Your profile has been updated."))
        app.tap("OK")

        app.tap("edit_profile_text")
        val camera = openCamera()
        // the camera writes its picture through the FileProvider URI it was handed
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("content", output.scheme)
        // The file must already exist under the app's external Pictures directory, named by the
        // URI's last segment, before the camera writes to it.
        val picture = context.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES)!!.resolve(output.lastPathSegment!!)
        assertTrue(picture.toString(), picture.exists())
        picture.outputStream().use {
            // An 8x8 image is enough to give the upload a valid JPEG.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        shadowOf(app.activity).receiveResult(camera.intent, Activity.RESULT_OK, null)
        app.settle()
        app.tap("Save")
        val after = runBlocking { repository.refreshUser() }!!.profilePhotoUrl
        // The URL must be set and differ from before, which shows the upload replaced the photo.
        assertTrue("$before -> $after", after != null && after != before)
    }

    @Test
    fun rewardsShowThePointsAndOpenTheRewardsPage() {
        val app = accountHub()
        // The field name is spelled as the model declares it.
        val points = repository.getUser()!!.loyaltyRewardsPointsAvailabile
        app.tap("rewards_card")
        assertTrue(app.texts().toString(), app.shows("$points"))
        app.clickLink(R.id.l3, "Read about rewards")
        assertTrue(app.topFragments().toString(), app.topFragments().any { it == WebViewFragment::class.java })
    }

    @Test
    @Config(qualifiers = "h2400dp")
    fun myStarsListLikesOpenAnEventAndUnlike() {
        val app = accountHub()
        val likes = { runBlocking { repository.refreshUser() }!!.starsCreatedCount }
        val before = likes()
        app.tap("my_stars_layout")
        val list = app.activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)
        // every like of the "All" tab shows what is liked
        (0 until list.childCount).forEach { assertTrue(app.texts().toString(), app.texts(list.getChildAt(it)).isNotEmpty()) }
        list.getChildAt(0).performClick()
        app.settle()
        assertTrue(app.topFragments().toString(), app.topFragments().any { it.simpleName in setOf("EventFragment", "VenueFragment") })
        app.back()

        // The row's action view removes the like.
        list.getChildAt(0).findViewById<android.view.View>(R.id.action).performClick()
        // the unlike is sent when the "removed" snackbar goes away (undo keeps the like)
        org.robolectric.shadows.ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS)
        app.settle()
        assertEquals(before - 1, likes())
    }

    @Test
    fun olderLikesScreenOpensALikedEventOrVenueOverItsTabs() {
        TestServer.signIn()
        // Starts the older likes screen directly by class name, skipping the hub.
        val app = AppDriver.start(Intent().setClassName(RuntimeEnvironment.getApplication(), "com.garlenex.ui.likes.MyStarsActivity"))
        app.tap("The Lighthouse Keeper")
        assertTrue(app.topFragments().toString(), app.topFragments().any { it.simpleName == "EventFragment" })
        app.back()
        app.tap("Bayview Comedy Cellar")
        assertTrue(app.topFragments().toString(), app.topFragments().any { it.simpleName == "VenueFragment" })
    }

    @Test
    fun changeServerRevertsOnFailureAndSwitchesToATypedLocalServer() {
        val app = accountHub()
        val address = ApiPreferences.getInstance(app.activity).serverAddress
        fun pickLocal(host: String) {
            app.tap("Developer options")
            // Uses the dialog's standard list id when present, otherwise searches the newest
            // screen for a ListView.
            val list = app.screens().last().findViewById<android.widget.ListView>(android.R.id.list)
                ?: app.screens().last().let { root -> findList(root) }
            // The last list entry leads to the text field for a typed address.
            list.performItemClick(null, list.count - 1, 0)
            app.settle()
            val field = findEdit(app.screens().last())
            field.setText(host)
            app.tap("OK")
        }
        app.tap("account_settings_layout")
        // An address whose connection fails: the saved address must stay the same and the user
        // must still be signed in.
        pickLocal("127.0.0.1:1")
        assertTrue(app.texts().toString(), app.shows("Failed to connect"))
        assertEquals(address, ApiPreferences.getInstance(app.activity).serverAddress)
        assertTrue(repository.isLoggedIn)
        app.tap("OK")

        // Typing the current address makes the switch succeed; the environment becomes LOCAL and
        // the user is signed out.
        pickLocal(address!!)
        // signed out, the start screen asks for the location again
        app.answerPermission(false)
        assertEquals(GoldstarEnvironment.LOCAL, repository.getEnvironment())
        assertFalse(repository.isLoggedIn)
        assertTrue(app.texts().toString(), app.texts().any { it.startsWith("[emailEt") })
    }

    @Test
    fun debugScreenOpensRemoteConfigAndOnboardingSavesTheChosenDay() {
        val app = accountHub()
        app.tap("account_settings_layout")
        app.tap("Debug")
        app.tap("Remote config")
        assertTrue(app.texts().toString(), app.shows("Show rewards promo card"))
        app.back()
        app.tap("Onboarding")
        app.tap("Get started")
        val days = { runBlocking { repository.refreshUser() }?.dayOfWeekPreferences.orEmpty() }
        val friday = 5
        // Tapping the day toggles it, so the assertion expects the opposite of whatever the server
        // had before.
        val before = friday in days()
        app.tap("Friday")
        assertEquals(!before, friday in days())
        app.tap("Next")
        assertTrue(app.texts().toString(), app.shows("Comedy"))
        app.tap("Next")
        app.tap("Next")
        app.tap("Finish")
        // After finishing, the notifications prompt must not show.
        assertFalse(app.texts().toString(), app.shows("Turn on notifications"))
    }

    /**
     * Depth-first search that returns the first ListView. runCatching turns the failed cast at a
     * non-group leaf into null, and firstNotNullOf throws when no branch holds a ListView.
     */
    private fun findList(root: android.view.View): android.widget.ListView =
        root as? android.widget.ListView ?: (root as android.view.ViewGroup).let { g ->
            (0 until g.childCount).firstNotNullOf { runCatching { findList(g.getChildAt(it)) }.getOrNull() }
        }

    /**
     * The same search as findList, for the first EditText.
     */
    private fun findEdit(root: android.view.View): android.widget.EditText =
        root as? android.widget.EditText ?: (root as android.view.ViewGroup).let { g ->
            (0 until g.childCount).firstNotNullOf { runCatching { findEdit(g.getChildAt(it)) }.getOrNull() }
        }
}
