package com.garlenex.browse

import com.garlenex.testing.AppDriver
import com.garlenex.testing.TestServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TmpMainTest {
    @Test
    fun signedInUserLandsOnTheirTickets() {
        TestServer.signIn()
        val t0 = System.currentTimeMillis()
        val app = AppDriver.launch()
        println("TMP launched ${System.currentTimeMillis() - t0} " + app.fragments().map { it.javaClass.simpleName } + app.texts())
        app.answerPermission(false)
        println("TMP answered ${System.currentTimeMillis() - t0} " + app.fragments().map { it.javaClass.simpleName } + app.texts())
        repeat(3) { app.settle(); println("TMP settle ${System.currentTimeMillis() - t0} " + app.fragments().map { it.javaClass.simpleName } + app.texts().take(5)) }
    }

    @Test
    fun signedOutUserLandsOnSignIn() {
        val app = AppDriver.launch()
        app.answerPermission(false)
        println("TMP out " + app.texts())
    }
}
