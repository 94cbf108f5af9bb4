/*
 * Starts the developer screen list by explicit class name and checks that it lists activity class
 * names. It then clicks the sandbox row and starts the intent that the click produced.
 */
package com.garlenex.ui

import android.content.Intent
import android.widget.ListView
import com.garlenex.R
import com.garlenex.testing.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The developer activities, which only an explicit intent starts. */
@RunWith(RobolectricTestRunner::class)
class DeveloperActivitiesTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun intentFor(name: String) = Intent().setClassName(app, name)

    @Test
    fun testAllScreensListsTheRegisteredActivitiesAndOpensThePickedOne() {
        val intent = intentFor("com.garlenex.ui.TestAllScreensActivity")
        // A non-null resolve shows the activity is declared, so the explicit intent can reach it.
        assertNotNull(app.packageManager.resolveActivity(intent, 0))
        val screen = AppDriver.start(intent)

        val sandbox = "com.garlenex.ui.SandboxActivity"
        assertTrue(screen.texts().toString(), screen.texts().containsAll(listOf("Test All", "com.garlenex.ui.gifts.GiftsActivity", sandbox)))
        val list = screen.activity.findViewById<ListView>(R.id.listview)
        // first() throws when the sandbox name is not in the list's adapter.
        val position = (0 until list.count).first { list.getItemAtPosition(it) == sandbox }
        list.performItemClick(null, position, position.toLong())

        // Robolectric queues the click's intent instead of launching it, so the test takes it from
        // the application's shadow and starts it itself.
        val picked = shadowOf(app).nextStartedActivity
        assertEquals(sandbox, picked.component?.className)
        // the sandbox shows the gift shop
        assertTrue(AppDriver.start(picked).texts().any { it.contains("$25") })
    }
}
