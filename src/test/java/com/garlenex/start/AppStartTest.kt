package com.garlenex.start

import android.content.Intent
import com.garlenex.R
import com.garlenex.testing.AppDriver
import com.garlenex.testing.TestServer
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): the replacement server, then the app the way Android starts it —
 * the application (TestGoldstarApplication points its LOCAL setting at the server first), then
 * the manifest's launcher activity — under Robolectric. After the start and after each step it
 * saves a PNG of the screen to target/start/ and prints the texts that the screen shows.
 *
 * Steps (-Dsteps, separated by ";"): `tap:<id name or text>`, `type:<id name>=<text>`, `back`,
 * `wait` (let the screen settle), and `allow` / `deny` for a permission that the app asks for (a
 * request that no step answers is denied, as a user who dismisses the dialog). An activity of the
 * app that a step starts comes to the front. -Dactivity=<class name> starts that activity by its
 * explicit intent in place of the launcher's (the developer screens have no other way in). Without
 * steps, it starts the app and checks that the first screen shows: sign-in, for nobody is signed in.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    @Test
    fun start() {
        val out = File(System.getProperty("start.out") ?: "target/start")
        val steps = (System.getProperty("steps") ?: "").split(";").map { it.trim() }.filter { it.isNotEmpty() }
        println("replacement server: ${TestServer.server.baseUrl()}")
        val activity = System.getProperty("activity")?.takeIf { it.isNotEmpty() }
        val application = RuntimeEnvironment.getApplication()
        var app = activity?.let { AppDriver.start(Intent().setClassName(application, it)) } ?: AppDriver.launch()
        app.show("start", out)
        if (activity == null) assertNotNull(app.activity.findViewById(R.id.container))
        if (steps.firstOrNull() !in listOf("allow", "deny") && app.answerPermission(false)) app.show("settled", out)
        if (steps.isEmpty() && activity == null) assertTrue(app.texts().toString(), app.texts().any { it.startsWith("[emailEt") })

        for ((index, step) in steps.withIndex()) {
            val (verb, arg) = step.split(":", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            when (verb) {
                "tap" -> app.tap(arg)
                "type" -> app.type(arg.substringBefore("="), arg.substringAfter("="))
                "back" -> app.back()
                "allow", "deny" -> app.answerPermission(verb == "allow")
                "wait" -> app.settle()
                else -> error("unknown step: $step")
            }
            if (steps.getOrNull(index + 1) !in listOf("allow", "deny")) app.answerPermission(false)
            // an activity of the app that the step started comes to the front
            generateSequence { shadowOf(application).nextStartedActivity }
                .lastOrNull { it.component?.packageName == application.packageName }?.let { app = AppDriver.start(it) }
            app.show(step, out)
        }
    }
}
