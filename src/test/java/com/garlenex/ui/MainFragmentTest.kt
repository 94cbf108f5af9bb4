package com.garlenex.ui

import com.garlenex.testing.AppDriver
import com.garlenex.testing.TestServer
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J4: the main container shows the user's tickets when signed in, sign-in when not. */
@RunWith(RobolectricTestRunner::class)
class MainFragmentTest {

    @Test
    fun signedInUserLandsOnTheirTickets() {
        TestServer.signIn()
        val app = AppDriver.launch()
        app.answerPermission(false)
        // the start screen's checks can outlast one settle
        repeat(5) { if ("Your tickets" !in app.texts()) app.settle() }
        assertTrue(app.texts().toString(), "Your tickets" in app.texts())
    }

    @Test
    fun signedOutUserLandsOnSignIn() {
        val app = AppDriver.launch()
        app.answerPermission(false)
        assertTrue(app.texts().toString(), app.texts().any { it.startsWith("[emailEt") })
    }
}
