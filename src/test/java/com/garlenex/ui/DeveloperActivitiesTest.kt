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

/** J38: the developer activities, which only an explicit intent starts. */
@RunWith(RobolectricTestRunner::class)
class DeveloperActivitiesTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun intentFor(name: String) = Intent().setClassName(app, name)

    @Test
    fun testAllScreensListsTheRegisteredActivitiesAndOpensThePickedOne() {
        val intent = intentFor("com.garlenex.ui.TestAllScreensActivity")
        assertNotNull(app.packageManager.resolveActivity(intent, 0))
        val screen = AppDriver.start(intent)

        val gifts = "com.garlenex.ui.gifts.GiftsActivity"
        assertTrue(screen.texts().toString(), screen.texts().containsAll(listOf("Test All", gifts, "com.garlenex.ui.SandboxActivity")))
        val list = screen.activity.findViewById<ListView>(R.id.listview)
        val position = (0 until list.count).first { list.getItemAtPosition(it) == gifts }
        list.performItemClick(null, position, position.toLong())

        assertEquals(gifts, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun sandboxShowsTheGiftShop() {
        val intent = intentFor("com.garlenex.ui.SandboxActivity")
        assertNotNull(app.packageManager.resolveActivity(intent, 0))
        val screen = AppDriver.start(intent)
        assertTrue(screen.texts().toString(), screen.texts().any { it.contains("$25") })
    }
}
