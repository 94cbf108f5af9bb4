package com.garlenex.testing

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.Checkable
import android.widget.CheckedTextView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import android.webkit.WebView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream

/**
 * Drives the app as a user does, for the start command and the job tests: starts an activity
 * (by default the manifest's launcher) or opens a link, lets the screen settle (main looper and the
 * app's network calls to the replacement server), finds views by id name, text or a field's hint
 * (scrolling to them, as a user does), taps, types, goes back, answers permission requests, and
 * saves what the screen shows (PNG and texts).
 */
class AppDriver(val activity: Activity, private val controller: ActivityController<out Activity>) {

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
            val controller = Robolectric.buildActivity(type, intent).setup()
            return AppDriver(controller.get(), controller).also { it.settle() }
        }
    }

    /**
     * Hands [intent] to the app as Android does: an intent that names no activity goes to the one
     * whose manifest filter takes it; this activity gets it through onNewIntent when it is that one
     * and keeps a single instance (launch mode singleTop/singleTask), else a new one is started.
     * Returns the driver of the activity that has it.
     */
    fun deliver(intent: Intent): AppDriver {
        val target = activity.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)?.activityInfo
            ?.takeIf { it.packageName == activity.packageName }
            ?: return this.also { println("== no activity of the app takes ${intent.dataString ?: intent}") }
        intent.setClassName(target.packageName, target.name)
        if (target.name != activity.javaClass.name || target.launchMode == ActivityInfo.LAUNCH_MULTIPLE || activity.isFinishing) {
            return start(intent)
        }
        controller.pause().newIntent(intent).resume()
        settle()
        return this
    }

    /** Opens a link (an e-mail's, a shortcut's) as Android does: an ACTION_VIEW intent with its URI. */
    fun openLink(uri: String) = deliver(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))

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
        val permissions = request.requestedPermissions
        println("== permission ${permissions.joinToString()}: ${if (allow) "allowed" else "denied"}")
        if (allow) org.robolectric.Shadows.shadowOf(activity.application).grantPermissions(*permissions)
        val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // the system's answer to its request intent, through the activity's result path, which also
        // ends the pending request (a later request is not cancelled)
        val answer = Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(permissions.size) { result })
        val requestIntent = activity.packageManager.buildRequestPermissionsIntent(permissions)
        org.robolectric.Shadows.shadowOf(activity).receiveResult(requestIntent, Activity.RESULT_OK, answer)
        settle()
        return true
    }

    private var frame: Bitmap? = null

    /** Draws the screen as a phone does each frame (a scrolling pager or list moves on when drawn). */
    private fun drawFrame() {
        val top = screens().last()
        val bitmap = frame?.takeIf { it.width == top.width && it.height == top.height }
            ?: Bitmap.createBitmap(top.width.coerceAtLeast(1), top.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888).also { frame = it }
        screens().forEach { it.draw(Canvas(bitmap)) }
    }

    /** Runs the main looper, drawing frames, until nothing changes on screen for a while (network calls included). */
    fun settle(maxMillis: Long = 15000) {
        val end = System.currentTimeMillis() + maxMillis
        var quiet = 0
        while (System.currentTimeMillis() < end && quiet < 5) {
            val busy = ShadowLooper.getShadowMainLooper().isIdle.not()
            ShadowLooper.idleMainLooper()
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
            drawFrame()
            Thread.sleep(50)
            quiet = if (busy) 0 else quiet + 1
        }
    }

    /** The views a user sees: the activity's window, the dialogs over it, then popups (a row's menu), topmost last. */
    fun screens(): List<View> {
        val dialogs = (activity as? FragmentActivity)?.supportFragmentManager?.let { dialogsOf(it) }.orEmpty()
            .mapNotNull { it.window?.decorView }
        val latest = org.robolectric.shadows.ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
            ?.window?.decorView
        val popups = android.view.WindowManagerGlobal.getInstance().windowViews.filter {
            it.isShown && (it.layoutParams as? android.view.WindowManager.LayoutParams)?.type in
                android.view.WindowManager.LayoutParams.FIRST_SUB_WINDOW..android.view.WindowManager.LayoutParams.LAST_SUB_WINDOW
        }
        return listOfNotNull(activity.window.decorView) + dialogs + listOfNotNull(latest).filter { it !in dialogs } + popups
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
        views.forEach { root -> texts(root).forEach { text -> text.lines().filter { it.isNotBlank() }.forEach { println("   $it") } } }
        // Robolectric draws no web content: a web view on screen shows the address it has loaded
        views.flatMap { all(it) }.filterIsInstance<WebView>().filter { it.isShown }.mapNotNull { it.url }
            .forEach { println("== web page: $it") }
    }

    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is EditText -> listOf("[${idName(view)}: ${view.text}${if (view.text.isEmpty()) view.hint ?: "" else ""}]")
        // a checkbox or switch shows its state: [x] checked, [ ] not
        view is CompoundButton || view is CheckedTextView -> (view as TextView).text?.toString()?.trim().let { label ->
            listOf("[${if ((view as Checkable).isChecked) "x" else " "}] ${label?.ifEmpty { null } ?: idName(view)}")
        }
        view is TextView -> view.text?.toString()?.trim()?.takeIf { it.isNotEmpty() }?.let { listOf(it) }.orEmpty()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun idName(view: View) =
        if (view.id == View.NO_ID || view.id ushr 24 == 0) "" else runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault("")

    /** A link (ClickableSpan) in the text of [view] over just [target]. */
    private fun linkIn(view: TextView, target: String) = (view.text as? Spanned)?.let { text ->
        text.getSpans(0, text.length, ClickableSpan::class.java)
            .firstOrNull { text.substring(text.getSpanStart(it), text.getSpanEnd(it)).trim() == target }
    }

    /**
     * The view on screen (the topmost, dialogs first) with the id name or text [target], a text with
     * a link over [target], or a field with that hint; with [field], a text field by id name or hint
     * (a field with neither by the empty name, as its texts show it: `[: …]`), or a rating bar by id name.
     */
    private fun lookup(target: String, field: Boolean = false, hidden: Boolean = false): View? {
        fun matches(view: View) = if (field) (view is EditText && (idName(view) == target || view.hint?.toString()?.trim() == target)) ||
                (view is RatingBar && idName(view) == target)
            else idName(view) == target || (view is EditText && view.hint?.toString()?.trim() == target) ||
                (view is TextView && (view.text?.toString()?.trim() == target || linkIn(view, target) != null))
        fun search(view: View): View? {
            if (!hidden && !view.isShown) return null
            // a shown view outside the window (a tab page beside the one showing) is hidden too
            if (matches(view) && (hidden || view.getGlobalVisibleRect(Rect()))) return view
            return (view as? ViewGroup)?.let { group -> (group.childCount - 1 downTo 0).firstNotNullOfOrNull { search(group.getChildAt(it)) } }
        }
        return screens().reversed().firstNotNullOfOrNull { search(it) }
    }

    fun find(target: String): View = lookup(target) ?: error("no view with id or text \"$target\" on screen")

    /**
     * Finds the view as a user does: on screen, else scrolling the lists and scroll views down, then
     * up, until it shows; then scrolls it fully into view.
     */
    private fun reach(target: String, field: Boolean = false): View? {
        var view = lookup(target, field)
        for (direction in listOf(1, -1)) {
            var pages = 0
            while (view == null && pages++ < 30 && scroll(direction)) view = lookup(target, field)
        }
        val shown = Rect()
        if (view != null && !(view.getGlobalVisibleRect(shown) && shown.height() == view.height)) {
            view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
            settle()
        }
        return view
    }

    /** [view] and every view inside it. */
    private fun all(view: View): List<View> =
        listOf(view) + (view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { all(group.getChildAt(it)) } }.orEmpty()

    /** Scrolls each list and scroll view on screen that can go further by most of its height (down: 1, up: -1). */
    private fun scroll(direction: Int): Boolean {
        val scrollables = screens().flatMap { all(it) }.filter { it.isShown && it.height > 0 && it.canScrollVertically(direction) }
        scrollables.forEach { val by = direction * it.height * 3 / 4; (it as? AbsListView)?.scrollListBy(by) ?: it.scrollBy(0, by) }
        if (scrollables.isNotEmpty()) settle()
        return scrollables.isNotEmpty()
    }

    /** Taps as a finger does: a disabled or hidden view does nothing. */
    fun tap(target: String) {
        val found = reach(target)
            ?: lookup(target, hidden = true)?.let { println("== \"$target\" is hidden: the tap does nothing"); return }
            ?: error("no view with id or text \"$target\" on screen")
        // a text inside a clickable row taps the row; a row of a list view is picked as the list picks it
        var view: View? = found
        val link = (found as? TextView)?.takeIf { it.text?.toString()?.trim() != target && idName(it) != target }
            ?.let { linkIn(it, target) }
        while (link == null && view != null && !view.isClickable && view.parent !is android.widget.AdapterView<*>) view = view.parent as? View
        if (view?.isEnabled == false) { println("== \"$target\" is disabled: the tap does nothing"); return }
        val list = view?.takeIf { !it.isClickable }?.parent as? android.widget.AdapterView<*>
        if (link != null) link.onClick(found)
        else if (list != null) list.getPositionForView(view).let { list.performItemClick(view, it, list.getItemIdAtPosition(it)) }
        else (view ?: error("\"$target\" is not clickable")).performClick()
        settle()
    }

    /** Types [text] into a text field; a rating bar is set to [text] stars as a finger touching that star sets it. */
    fun type(target: String, text: String) {
        val view = reach(target, field = true) ?: error("no text field \"$target\" on screen")
        if (view is RatingBar) {
            // the middle of the star: the bar takes the touch itself (its change listener runs, from the user)
            val x = view.paddingLeft + (view.width - view.paddingLeft - view.paddingRight) * (text.toFloat() - 0.5f) / view.numStars
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { action ->
                val time = android.os.SystemClock.uptimeMillis()
                MotionEvent.obtain(time, time, action, x, view.height / 2f, 0).also { view.dispatchTouchEvent(it) }.recycle()
            }
        } else {
            view.requestFocus()
            (view as EditText).setText(text)
        }
        settle()
    }

    /**
     * This activity has finished: it goes, and [beneath] comes to the front as Android brings it
     * back, with this one's result (cancelled unless it set one) when [beneath] had started this one
     * for a result, by [request]. Returns [beneath].
     */
    fun returnTo(beneath: AppDriver, request: Intent?): AppDriver {
        val finished = org.robolectric.Shadows.shadowOf(activity)
        controller.pause()
        request?.let { org.robolectric.Shadows.shadowOf(beneath.activity).receiveResult(it, finished.resultCode, finished.resultIntent) }
        controller.stop().destroy()
        beneath.settle()
        return beneath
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
