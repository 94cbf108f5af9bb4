package com.garlenex.start

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.garlenex.R
import com.garlenex.testing.TestServer
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream

/**
 * The start command (README): the replacement server, then the app the way Android starts it —
 * the application (TestGoldstarApplication points its LOCAL setting at the server first), then
 * the manifest's launcher activity — under Robolectric. After the start and after each step it
 * saves a PNG of the screen to target/start/ and prints the texts that the screen shows.
 *
 * Steps (-Dsteps, separated by ";"): `tap:<id name or text>`, `type:<id name>=<text>`, `back`,
 * `wait` (let the screen settle), and `allow` / `deny` for a permission that the app asks for (a
 * request that no step answers is denied, as a user who dismisses the dialog). Without steps, it
 * starts the app and checks that a first screen shows.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    private val out = File(System.getProperty("start.out") ?: "target/start")
    private var shot = 0

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        println("replacement server: ${TestServer.server.baseUrl()}")
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(launcher, launch).setup().get()
        val steps = (System.getProperty("steps") ?: "").split(";").map { it.trim() }.filter { it.isNotEmpty() }
        settle()
        show(activity, "start")
        assertNotNull(activity.findViewById(R.id.container))
        if (steps.firstOrNull() !in listOf("allow", "deny") && answerPermission(activity, false)) show(activity, "settled")

        for ((index, step) in steps.withIndex()) {
            val (verb, arg) = step.split(":", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            when (verb) {
                "tap" -> tap(activity, arg)
                "type" -> type(activity, arg.substringBefore("="), arg.substringAfter("="))
                "back" -> back(activity)
                "allow", "deny" -> answerPermission(activity, verb == "allow")
                "wait" -> Unit
                else -> error("unknown step: $step")
            }
            settle()
            if (steps.getOrNull(index + 1) !in listOf("allow", "deny")) answerPermission(activity, false)
            show(activity, step)
        }
    }

    private var answered: Any? = null

    /** Answers the permission request the app made last, as the system dialog would. */
    private fun answerPermission(activity: Activity, allow: Boolean): Boolean {
        val request = org.robolectric.Shadows.shadowOf(activity).lastRequestedPermission ?: return false
        if (request === answered) return false
        answered = request
        println("== permission ${request.requestedPermissions.joinToString()}: ${if (allow) "allowed" else "denied"}")
        if (allow) org.robolectric.Shadows.shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        val result = if (allow) android.content.pm.PackageManager.PERMISSION_GRANTED else android.content.pm.PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { result })
        settle()
        return true
    }

    /** Runs the main looper until nothing changes on screen for a while (network calls included). */
    private fun settle(maxMillis: Long = 15000) {
        val end = System.currentTimeMillis() + maxMillis
        var quiet = 0
        while (System.currentTimeMillis() < end && quiet < 5) {
            val busy = ShadowLooper.getShadowMainLooper().isIdle.not()
            ShadowLooper.idleMainLooper()
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
            Thread.sleep(50)
            quiet = if (busy) 0 else quiet + 1
        }
    }

    /** The views a user sees: the dialog on top, if one shows, else the activity's window. */
    private fun screens(activity: Activity): List<View> {
        val dialogs = (activity as? FragmentActivity)?.supportFragmentManager?.let { dialogsOf(it) }.orEmpty()
            .mapNotNull { it.window?.decorView }
        val latest = org.robolectric.shadows.ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
            ?.window?.decorView
        return listOfNotNull(activity.window.decorView) + dialogs + listOfNotNull(latest).filter { it !in dialogs }
    }

    private fun dialogsOf(fm: FragmentManager): List<Dialog> = fm.fragments.flatMap { f ->
        val own = (f as? DialogFragment)?.dialog?.takeIf { it.isShowing }
        listOfNotNull(own) + if (f.isAdded) dialogsOf(f.childFragmentManager) else emptyList()
    }

    private fun show(activity: Activity, label: String) {
        out.mkdirs()
        val views = screens(activity)
        val top = views.last()
        val width = top.width.coerceAtLeast(1)
        val height = top.height.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        views.forEach { it.draw(canvas) }
        val file = File(out, "%02d-%s.png".format(shot++, label.replace(Regex("[^A-Za-z0-9_.=@-]"), "_").take(40)))
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== $label -> $file")
        views.forEach { root -> texts(root).forEach { println("   $it") } }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is EditText -> listOf("[${idName(view)}: ${view.text}${if (view.text.isEmpty()) view.hint ?: "" else ""}]")
        view is TextView -> view.text?.toString()?.trim()?.takeIf { it.isNotEmpty() }?.let { listOf(it) }.orEmpty()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun idName(view: View) =
        if (view.id == View.NO_ID) "" else runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault("")

    private fun find(activity: Activity, target: String): View {
        fun search(view: View): View? {
            if (!view.isShown) return null
            if (idName(view) == target || (view is TextView && view.text?.toString()?.trim() == target)) return view
            return (view as? ViewGroup)?.let { group -> (group.childCount - 1 downTo 0).firstNotNullOfOrNull { search(group.getChildAt(it)) } }
        }
        return screens(activity).reversed().firstNotNullOfOrNull { search(it) }
            ?: error("no view with id or text \"$target\" on screen")
    }

    private fun tap(activity: Activity, target: String) {
        var view: View? = find(activity, target)
        // a text inside a clickable row taps the row
        while (view != null && !view.isClickable) view = view.parent as? View
        (view ?: error("\"$target\" is not clickable")).performClick()
    }

    private fun type(activity: Activity, target: String, text: String) {
        val view = find(activity, target) as? EditText ?: error("\"$target\" is not a text field")
        view.requestFocus()
        view.setText(text)
    }

    private fun back(activity: Activity) {
        val dialog = screens(activity).drop(1).lastOrNull()
        if (dialog != null) {
            dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        } else {
            (activity as? androidx.activity.ComponentActivity)?.onBackPressedDispatcher?.onBackPressed()
                ?: activity.onBackPressed()
        }
    }
}
