package com.garlenex.tickets

import com.garlenex.testing.AppDriver
import com.garlenex.testing.TestServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h2400dp")
class ScratchTest {
    fun findFirst(app: AppDriver, t: String): android.view.View? {
        fun search(view: android.view.View): android.view.View? {
            if (!view.isShown) return null
            if (view is android.widget.TextView && view.text?.toString()?.trim() == t) return view
            return (view as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { search(g.getChildAt(it)) } }
        }
        return app.screens().reversed().firstNotNullOfOrNull { search(it) }
    }
    @Test
    fun run() {
        Thread.setDefaultUncaughtExceptionHandler { _, e -> System.out.println("UNCAUGHT"); e.printStackTrace(System.out) }
        TestServer.signIn()
        val app = AppDriver.launch()
        app.answerPermission(false)
        val out = File("target-jobs-tickets/scratch")
        val steps = (System.getProperty("steps") ?: "").split(";").map { it.trim() }.filter { it.isNotEmpty() }
        app.show("start", out)
        for (step in steps) {
            try {
                val (verb, arg) = step.split(":", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
                when (verb) {
                    "tap" -> app.tap(arg)
                    "type" -> app.type(arg.substringBefore("="), arg.substringAfter("="))
                    "back" -> app.back()
                    "wait" -> app.settle()
                    "first" -> { var v: android.view.View? = findFirst(app, arg); while (v != null && !v.isClickable) v = v.parent as? android.view.View; v!!.performClick(); app.settle() }
                }
            } catch (e: Throwable) { println("STEP FAILED $step"); e.printStackTrace(System.out) }
            app.show(step, out)
            org.robolectric.Shadows.shadowOf(app.activity).nextStartedActivity?.let { println("STARTED " + it + " " + it.data + " flags=" + it.flags + " extras=" + it.extras) }
        }
        println("FILES " + app.activity.filesDir.walk().toList())
    }
}
