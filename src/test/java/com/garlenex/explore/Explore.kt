package com.garlenex.explore

import android.content.Intent
import android.net.Uri
import com.garlenex.testing.AppDriver
import com.garlenex.testing.TestServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

// scratch (jobs-account): not a test, removed before hand-off
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Explore {
    fun firstEdit(v: android.view.View): android.widget.EditText? {
        if (v is android.widget.EditText) return v
        val g = v as? android.view.ViewGroup ?: return null
        for (i in 0 until g.childCount) firstEdit(g.getChildAt(i))?.let { return it }
        return null
    }
    @Test
    fun run() {
        val out = File(System.getProperty("start.out") ?: "target/explore")
        out.deleteRecursively()
        val steps = (System.getProperty("steps") ?: "").split(";").map { it.trim() }.filter { it.isNotEmpty() }
        val logs = mutableListOf<String>()
        java.util.logging.Logger.getLogger("stubserver").addHandler(object : java.util.logging.Handler() {
            override fun publish(r: java.util.logging.LogRecord) { logs += r.message; println("SERVER: " + r.message) }
            override fun flush() {}
            override fun close() {}
        })
        TestServer.server
        Thread.setDefaultUncaughtExceptionHandler { t, e -> println("UNCAUGHT in ${t.name}:"); e.printStackTrace(System.out) }
        var app: AppDriver? = null
        for (step in steps) {
            val (verb, arg) = step.split(":", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            println("## $step")
            try {
            when (verb) {
                "signin" -> arg.split(",").let { if (it.size == 2) TestServer.signIn(it[0], it[1]) else TestServer.signIn() }
                "launch" -> { app = AppDriver.launch(); app!!.answerPermission(false); Thread.setDefaultUncaughtExceptionHandler { t, e -> println("UNCAUGHT in ${t.name}:"); e.printStackTrace(System.out) } }
                "link" -> {
                    val url = arg.replace("BASE", TestServer.server.baseUrl().trimEnd('/')).replace("LASTLINK", logs.last().substringAfter(": "))
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    if (app == null) { intent.setClassName("com.garlenex", "com.garlenex.ui.MainActivity"); app = AppDriver.start(intent); app!!.answerPermission(false) }
                    else { app!!.activity.javaClass.getDeclaredMethod("onNewIntent", Intent::class.java).let { m -> m.isAccessible = true; m.invoke(app!!.activity, intent) }; app!!.settle() }
                }
                "coldlink" -> {
                    val url = arg.replace("BASE", TestServer.server.baseUrl().trimEnd('/')).replace("LASTLINK", logs.last().substringAfter(": "))
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClassName("com.garlenex", "com.garlenex.ui.MainActivity")
                    app = AppDriver.start(intent); app!!.answerPermission(false)
                }
                "magic" -> {
                    val url = logs.last { it.startsWith("magic link") }.substringAfter(": ")
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url + arg)).setClassName("com.garlenex", "com.garlenex.ui.login.MagicLinkDeepLinkActivity")
                    app = AppDriver.start(intent)
                    val next = org.robolectric.Shadows.shadowOf(app!!.activity).nextStartedActivity
                    println("next activity: $next ${next?.data} ${next?.extras?.keySet()}")
                    if (next != null) { app = AppDriver.start(next); app!!.answerPermission(false) }
                }
                "purchase" -> { (app!!.activity as com.garlenex.ui.MainActivity).openPurchase(arg.toInt()); app!!.settle() }
                "tap" -> app!!.tap(arg)
                "type" -> app!!.type(arg.substringBefore("="), arg.substringAfter("="))
                "back" -> app!!.back()
                "allow", "deny" -> app!!.answerPermission(verb == "allow")
                "wait" -> app!!.settle()
                "sleep" -> { Thread.sleep(arg.toLong()); app!!.settle() }
                "typeany" -> { firstEdit(app!!.screens().last())!!.setText(arg.replace("HOST", "127.0.0.1:" + TestServer.server.port())); app!!.settle() }
                "item" -> { var v: android.view.View? = app!!.find(arg); var child = v; while (v != null && v !is android.widget.AdapterView<*>) { child = v; v = v.parent as? android.view.View }; val lv = v as android.widget.AdapterView<*>; val pos = lv.getPositionForView(child); lv.performItemClick(child, pos, lv.getItemIdAtPosition(pos)); app!!.settle() }
                "forgot" -> kotlinx.coroutines.runBlocking { com.garlenex.helper.LoginHelper.forgotPassword(arg) }
                "eval" -> {}
                else -> error("unknown step: $step")
            }
            } catch (e: Throwable) { println("STEP FAILED: $step: $e"); e.printStackTrace(System.out) }
            app?.let { a ->
                val fm = (a.activity as? androidx.fragment.app.FragmentActivity)?.supportFragmentManager
                fun dump(m: androidx.fragment.app.FragmentManager, ind: String) { m.fragments.forEach { println("$ind${it.javaClass.simpleName} added=${it.isAdded} visible=${it.isVisible}"); if (it.isAdded) dump(it.childFragmentManager, "$ind  ") } }
                fm?.let { dump(it, "   F ") }
                a.show(step, out)
            }
        }
    }
}
