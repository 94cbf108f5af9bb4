package com.garlenex.start

import android.content.Intent
import android.content.pm.PackageManager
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
 * saves a PNG of the screen to target/start/ (emptied of an earlier run's PNGs first), prints the
 * texts that the screen shows and the e-mails that the server sent during the step.
 *
 * Steps (-Dsteps, separated by ";"): `tap:<id name, text or link text>`, `type:<id name or
 * hint>=<text>` (a rating bar's id name takes a number of stars), `link:<uri>` (opens it as Android
 * does), `back` (from another app that was asked for an answer, such as a photo, it returns
 * unanswered), `wait` (let the screen settle),
 * and `allow` / `deny` for a permission that the app asks for (a request that no step answers is
 * denied, as a user who dismisses the dialog). An activity of the app that a step starts comes to
 * the front (the running one, when it keeps a single instance); one that a step finishes goes, and
 * the one beneath comes back, with its result when it had started it for one. A web view on
 * screen prints the address it has loaded. -Dactivity=<class name> starts that activity by its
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
        out.listFiles { file -> file.name.endsWith(".png") }?.forEach { it.delete() }
        println("replacement server: ${TestServer.server.baseUrl()}")
        val activity = System.getProperty("activity")?.takeIf { it.isNotEmpty() }
        val application = RuntimeEnvironment.getApplication()
        var app = activity?.let { AppDriver.start(Intent().setClassName(application, it)) } ?: AppDriver.launch()
        app.show("start", out)
        if (activity == null) assertNotNull(app.activity.findViewById(R.id.container))
        if (steps.firstOrNull() !in listOf("allow", "deny") && app.answerPermission(false)) app.show("settled", out)
        if (steps.isEmpty() && activity == null) assertTrue(app.texts().toString(), app.texts().any { it.startsWith("[emailEt") })

        // what another app was asked for (a photo, a pick): `back` returns from it unanswered
        var awaited: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        // the activities beneath the one in front, the latest last, each with the request by which
        // it started the one above it for a result, if it did
        val beneath = mutableListOf<Pair<AppDriver, Intent?>>()
        // the system's permission request is answered by answerPermission, not by another app
        fun ofAnotherApp(intent: Intent) =
            intent.component?.packageName != application.packageName && intent.action != PackageManager.ACTION_REQUEST_PERMISSIONS
        for ((index, step) in steps.withIndex()) {
            val (verb, arg) = step.split(":", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            val mails = TestServer.server.sentMails().size
            when (verb) {
                "tap" -> app.tap(arg)
                "type" -> app.type(arg.substringBefore("="), arg.substringAfter("="))
                "link" -> app = app.openLink(arg).also { if (it !== app) beneath += app to null }
                "back" -> awaited?.let {
                    println("== back from another app: cancelled")
                    shadowOf(app.activity).receiveResult(it.intent, android.app.Activity.RESULT_CANCELED, null)
                    awaited = null
                    app.settle()
                } ?: app.back()
                "allow", "deny" -> app.answerPermission(verb == "allow")
                "wait" -> app.settle()
                else -> error("unknown step: $step")
            }
            do {
                // an activity that the step finished goes, and the one beneath comes back (with its result)
                while (app.activity.isFinishing && beneath.isNotEmpty()) app = beneath.removeAt(beneath.lastIndex).let { (below, request) -> app.returnTo(below, request) }
                // an activity of the app that the step started comes to the front (the running one, when it keeps a single instance)
                // one meant for another app (a PDF viewer, the browser, the calendar) is printed
                val started = generateSequence { shadowOf(application).nextStartedActivity }.toList()
                val forResult = generateSequence { shadowOf(app.activity).nextStartedActivityForResult }.toList()
                started.filter { ofAnotherApp(it) }
                    .forEach { println("== to another app: ${it.action} ${it.dataString ?: ""} ${it.type ?: ""}".trimEnd()) }
                started.lastOrNull { it.component?.packageName == application.packageName }?.let { intent ->
                    val request = forResult.lastOrNull { it.intent.component == intent.component }?.intent
                    app.deliver(intent).also { next -> if (next !== app) beneath += app to request; app = next }
                }
                forResult.lastOrNull { ofAnotherApp(it.intent) }?.let { awaited = it }
                // one that finished as it started (a screen with nothing to show) goes at once
            } while (app.activity.isFinishing && beneath.isNotEmpty())
            if (steps.getOrNull(index + 1) !in listOf("allow", "deny")) app.answerPermission(false)
            app.show(step, out)
            TestServer.server.sentMails().drop(mails).forEach { mail ->
                println("== mail to ${mail["to"]}: \"${mail["subject"]}\"${mail["link"]?.let { " $it" } ?: ""}")
            }
        }
    }
}
