package com.garlenex.testing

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
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream

/**
 * Drives the app as a user does, for the start command and the job tests: starts an activity
 * (by default the manifest's launcher), lets the screen settle (main looper and the app's network
 * calls to the replacement server), finds views by id name or text, taps, types, goes back,
 * answers permission requests, and saves what the screen shows (PNG and texts).
 */
class AppDriver(val activity: Activity) {

    companion object {
        /** Screens saved so far (the file names keep their order when a step brings another activity up). */
        private var shot = 0

        /** The manifest's launcher activity, started as the launcher starts it. */
        fun launch(): AppDriver {
            val app = RuntimeEnvironment.getApplication()
            val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            return start(intent)
        }

        /** Signed in as ada (the seeded user with tickets), launched, and settled on the tickets. */
        fun signedIn(): AppDriver {
            TestServer.signIn()
            return launch().apply { answerPermission(false); waitFor("Upcoming (") }
        }

        fun start(intent: android.content.Intent): AppDriver {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<out Activity>
            return AppDriver(Robolectric.buildActivity(type, intent).setup().get()).also { it.settle() }
        }
    }


    /** Lets the screen settle until a text starting with [text] shows. */
    fun waitFor(text: String): AppDriver {
        repeat(20) { if (texts().any { it.startsWith(text) }) return this; settle() }
        error("\"$text\" never showed: ${texts()}")
    }

    private var answered: Any? = null

    /** Answers the permission request the app made last, as the system dialog would. */
    fun answerPermission(allow: Boolean): Boolean {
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
    fun settle(maxMillis: Long = 15000) {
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
    fun screens(): List<View> {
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

    fun show(label: String, out: File = File("target/start")) {
        out.mkdirs()
        val views = screens()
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

    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is EditText -> listOf("[${idName(view)}: ${view.text}${if (view.text.isEmpty()) view.hint ?: "" else ""}]")
        view is TextView -> view.text?.toString()?.trim()?.takeIf { it.isNotEmpty() }?.let { listOf(it) }.orEmpty()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun idName(view: View) =
        if (view.id == View.NO_ID) "" else runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault("")

    fun find(target: String): View {
        fun search(view: View): View? {
            if (!view.isShown) return null
            if (idName(view) == target || (view is TextView && view.text?.toString()?.trim() == target)) return view
            return (view as? ViewGroup)?.let { group -> (group.childCount - 1 downTo 0).firstNotNullOfOrNull { search(group.getChildAt(it)) } }
        }
        return screens().reversed().firstNotNullOfOrNull { search(it) }
            ?: error("no view with id or text \"$target\" on screen")
    }

    fun tap(target: String) {
        var view: View? = find(target)
        // a text inside a clickable row taps the row; a row of a list view is picked as the list picks it
        while (view != null && !view.isClickable && view.parent !is android.widget.AdapterView<*>) view = view.parent as? View
        val list = view?.takeIf { !it.isClickable }?.parent as? android.widget.AdapterView<*>
        if (list != null) list.getPositionForView(view).let { list.performItemClick(view, it, list.getItemIdAtPosition(it)) }
        else (view ?: error("\"$target\" is not clickable")).performClick()
        settle()
    }

    fun type(target: String, text: String) {
        val view = find(target) as? EditText ?: error("\"$target\" is not a text field")
        view.requestFocus()
        view.setText(text)
        settle()
    }

    fun back() {
        val dialog = screens().drop(1).lastOrNull()
        if (dialog != null) {
            dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        } else {
            (activity as? androidx.activity.ComponentActivity)?.onBackPressedDispatcher?.onBackPressed()
                ?: activity.onBackPressed()
        }
        settle()
    }

    /** All texts on screen, dialogs included. */
    fun texts(): List<String> = screens().flatMap { texts(it) }

}
