/*
 * General Android helpers: launching intents and custom tabs, hiding and showing the keyboard
 * through posted view messages, theme and resource lookups, screen size and width-class checks,
 * text and span styling, and LiveData transforms. Many receivers are nullable and give 0, null or
 * an empty Point instead of failing. mapDistinct and mapSuspend feed a MediatorLiveData through
 * MapDistinctObserver and MapSuspendObserver, and distinctLiveData drops repeated values.
 * findActivity unwraps ContextWrapper chains; the dialog helpers here and BitmapUtil's image
 * guards rely on it.
 */
package com.garlenex.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import com.garlenex.R
import com.google.android.material.snackbar.Snackbar
import android.content.Context
import android.content.ContextWrapper
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.Display
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataScope
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.liveData
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import io.noties.markwon.Markwon
import io.noties.markwon.SoftBreakAddsNewLinePlugin
import java.util.Calendar
import kotlin.BuilderInference
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.experimental.ExperimentalTypeInference

object GeneralUtil {

    /**
     * NEW_TASK together with CLEAR_TASK starts the target as the root of a fresh task and clears
     * the activities already in it. Returns the same intent, or null.
     */
    fun addDefaultFlags(
            intent: Intent?
    ) = intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
            or Intent.FLAG_ACTIVITY_NEW_TASK
            or Intent.FLAG_ACTIVITY_SINGLE_TOP
            or Intent.FLAG_ACTIVITY_CLEAR_TASK)

    /**
     * There are three steps: a custom tab first, then a plain ACTION_VIEW intent if launching the
     * tab throws, then a Snackbar on the root content view if no browser can be started.
     */
    fun openUrlInCustomTab(activity: Activity?, url: String?) {
        activity ?: return
        url ?: return
        CustomTabsIntent.Builder()
            .setShowTitle(true)
            .setToolbarColor(activity.getThemeColor(R.attr.colorPrimary))
            .enableUrlBarHiding()
            .build()
            .run {
                Uri.parse(url).let { defaultUri ->
                    try {
                        launchUrl(activity, defaultUri)
                    } catch (e: Exception) {
                        logError("Error opening custom chrome tabs", e)
                        Intent(Intent.ACTION_VIEW, defaultUri).let {
                            try {
                                activity.startActivity(it)
                            } catch (e: Throwable) {
                                logError("Error opening web browser", e)
                                activity.getRootContentView()?.let {
                                    Snackbar.make(
                                        it,
                                        R.string.error_web_browser,
                                        Snackbar.LENGTH_LONG
                                    )
                                        .show()
                                }
                            }
                        }
                    }
                }
            }
    }

    // Older map listings (ui.adapter.MapListingsAdapter): a card of a horizontal list gets the
    // full [margin] on the list's outer edges (start of the first, end of the last) and half of
    // it between two cards
    fun fixListEventDimensions(cardView: View?, position: Int, totalSize: Int, margin: Int) {
        // For example, margin 16 over 3 cards gives 16/8, 8/8 and 8/16, so two neighbouring cards
        // are 16 apart. A single card gets 16 on both sides.
        cardView?.setMargins(
            startMargin = if (position == 0) margin else margin / 2,
            endMargin = if (position == totalSize - 1) margin else margin / 2
        )
    }
}

/**
 * The fragment's view is preferred; without a view, the activity route is used. For a null
 * fragment nothing happens and the callback is never run.
 */
fun Fragment?.hideKeyboardThen(function: (() -> Unit)? = null) {
	if (this?.view != null) {
		this.view?.let {
			it.hideKeyboardThen(function)
		}
	}
	else if (this != null) {
		activity?.let {
			hideKeyboardThen(it, function)
		}
	}
}

/**
 * Only the night bits of uiMode are compared, so this reflects the configuration currently
 * applied.
 */
fun Context.isDarkMode(): Boolean =
	(resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

fun View.isViewInDarkMode() = context.isDarkMode()

/**
 * False once the activity is finishing or destroyed, when a dialog can no longer be shown.
 */
fun Activity.isAlive() = !isFinishing && !isDestroyed
fun Fragment.isFragmentInDarkMode() = context?.isDarkMode() == true

/**
 * A null context counts as width 0, so both width checks are false for it.
 */
fun isSw720Dp(context: Context?) = (context?.resources?.configuration?.smallestScreenWidthDp ?: 0) >= 720
fun isPortrait(context: Context?) = (context?.resources?.configuration?.orientation ?: Configuration.ORIENTATION_UNDEFINED) == Configuration.ORIENTATION_PORTRAIT
fun isSw600Dp(context: Context?) = (context?.resources?.configuration?.smallestScreenWidthDp ?: 0) >= 600

/**
 * This is the androidx liveData builder: the block starts when the data becomes active and is
 * cancelled after timeoutInMs without active observers.
 */
@OptIn(ExperimentalTypeInference::class)
fun <T> createLiveData(
	context: CoroutineContext = EmptyCoroutineContext,
	timeoutInMs: Long = 5000L,
	@BuilderInference block: suspend LiveDataScope<T>.() -> Unit
) : MutableLiveData<T> {
	return liveData(context, timeoutInMs, block) as MutableLiveData<T>
}

fun Int?.orZero() = this ?: 0

/**
 * The Calendar is changed in place and returned for chaining; the date fields are left as they
 * are.
 */
fun Calendar.clearTime(): Calendar {
	set(Calendar.HOUR_OF_DAY, 0)
	set(Calendar.MINUTE, 0)
	set(Calendar.SECOND, 0)
	set(Calendar.MILLISECOND, 0)
	return this
}

/**
 * Only the vertical sum is used, and a positive offset scrolls further past the child's top.
 */
fun NestedScrollView.scrollToView(view: View?, offset: Int) {
	if (view != null) {
		val childOffset = Point()

		accumulateOffset(
			view.parent,
			view,
			childOffset
		)

		// Scroll so that the child's top (plus the offset) is reached
		smoothScrollTo(
			0, childOffset.y + offset
		)
	}
}

fun SwipeRefreshLayout?.setDefaultColorScheme() {
	this?.setColorSchemeResources(
		R.color.orangePrimary,
		R.color.greyLight,
		R.color.bluePrimary,
		R.color.greenPrimary
	)
}

/**
 * The text is shown when sequence passes isNotNullOrBlank. Otherwise INVISIBLE keeps the view's
 * space and GONE removes it. onShown is called only in the shown case.
 */
fun TextView.setTextOrHide(sequence: CharSequence?, invisible: Boolean = false, onShown: ((View) -> Unit)? = null) {
	if (sequence.isNotNullOrBlank()) {
		text = sequence
		visibility = View.VISIBLE
		onShown?.invoke(this)
	}
	else if (invisible) {
		visibility = View.INVISIBLE
	} else {
		visibility = View.GONE
	}
}

/**
 * Hiding is posted to run after the messages already queued, and the callback is posted once more
 * so it runs in a later message than the hide request.
 */
fun View?.hideKeyboardThen(function: (() -> Unit)? = null) {
	if (this != null) {
		post {
			val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
			imm.hideSoftInputFromWindow(windowToken, 0)
			post { function?.invoke() }
		}
	}
}

/**
 * Posted so focus and the keyboard request happen after the current message. Focus comes first
 * because showSoftInput acts on the view that has focus.
 */
fun View?.focusAndShowKeyboard() {
	if (this != null) {
		post {
			requestFocus()
			val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
			imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
		}
	}
}

/**
 * A context with no Activity behind its wrappers never blocks show().
 */
fun AlertDialog.showIfNotFinishing() {
	if (context.findActivity()?.isFinishing != true) {
		show()
	}
}

/**
 * The search recurses through each baseContext and ends with null when the chain reaches a context
 * that is neither an Activity nor a wrapper.
 */
internal fun Context.findActivity(): Activity? = when (this) {
	is Activity -> this
	is ContextWrapper -> baseContext?.findActivity()
	else -> null
}

/**
 * Buttons exist only once the dialog is shown, so the colours are set in the show listener. This
 * replaces any OnShowListener set earlier, and all three buttons get the same colour resource.
 */
fun AlertDialog.tintButtonsOnShow() = apply {
	setOnShowListener {
		getButton(AlertDialog.BUTTON_POSITIVE)?.let {
			it.setTextColor(context.getColor(2131099808))
		}
		getButton(AlertDialog.BUTTON_NEGATIVE)?.let {
			it.setTextColor(context.getColor(2131099808))
		}
		getButton(AlertDialog.BUTTON_NEUTRAL)?.let {
			it.setTextColor(context.getColor(2131099808))
		}
	}
}



/**
 * Only the first occurrence becomes clickable. For example, "Read terms" with "terms" spans 5 to
 * 10. Exclusive bounds keep text inserted at either edge out of the span, and clicks need a
 * movement method such as LinkMovementMethod on the TextView.
 */
fun String.makeClickableSpan(
	clickableString: String,
	onClickAction: () -> Unit,
	underline: Boolean,
	@ColorInt linkColor: Int
): Spannable {
	val spannableString = SpannableString(this)
	val clickableSpan = object : ClickableSpan() {
		override fun onClick(view: View) {
			onClickAction()
		}

		override fun updateDrawState(ds: TextPaint) {
			ds.isUnderlineText = underline
			ds.color = linkColor
		}
	}

	val startIndex = indexOf(clickableString)
	spannableString.setSpan(clickableSpan, startIndex, startIndex + clickableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

	return spannableString
}

/**
 * A new Markwon instance is built on each call, and the plugin renders soft line breaks as new
 * lines instead of spaces.
 */
fun String.markdownToSpanned(context: Context): Spanned {
	return Markwon.builder(context)
		.usePlugin(SoftBreakAddsNewLinePlugin.create())
		.build()
		.toMarkdown(this)
}

/**
 * Null gives defaultValue; any other string is parsed with toFloat.
 */
fun String?.orZero(defaultValue: Float = 0f): Float {
	return this?.toFloat() ?: defaultValue
}

fun <T> MutableList<T>.addAllItems(vararg items: T) {
	addAll(items.toList())
}

/**
 * The search starts at the parent, not at this view, and returns the nearest TextInputLayout
 * ancestor, or null at the top of the tree.
 */
fun TextInputEditText.getTextInputLayout(): TextInputLayout? {
	var view: View? = parent as? View ?: return null
	while (view != null) {
		if (view is TextInputLayout) {
			return view
		}
		view = view.parent as? View
	}
	return null
}

fun TextView.styleAsBadge(text: String?) {
	visibility = View.VISIBLE
	clearStrikeThrough()
	this.text = text
	setTextColor(Color.WHITE)
	setBackgroundResource(R.drawable.ic_badge)
	backgroundTintList = ColorStateList.valueOf(context.getColor(R.color.bluePrimary))
	// 8dp of horizontal padding on both sides and none vertically.
	context.dpToPx(8).let {
		setPadding(it, 0, it, 0)
	}
	// Roboto Medium font
	typeface = ResourcesCompat.getFont(context, R.font.roboto_medium)
}

/**
 * Each value is mapped off the main thread; only a changed result is passed on.
 */
@Suppress("UNCHECKED_CAST")
fun <T, R> LiveData<T>.mapDistinct(mapper: suspend (T) -> R): LiveData<R> {
	// The mediator is typed Any? so the observer can set mapped R values on it, and it is cast
	// back before filtering.
	val mapped = MediatorLiveData<Any?>()
	mapped.addSource(this, MapDistinctObserver<R>(mapped) { mapper(it as T) })
	return (mapped as LiveData<R>).distinctLiveData()
}

/**
 * Like [mapDistinct], but every result is passed on.
 */
@Suppress("UNCHECKED_CAST")
fun <T, R> LiveData<T>.mapSuspend(mapper: suspend (T) -> R): LiveData<R> {
	val mapped = MediatorLiveData<Any?>()
	mapped.addSource(this, MapSuspendObserver<R>(mapped) { mapper(it as T) })
	return mapped as LiveData<R>
}

/**
 * The first value is always emitted, even null. After that, a value is emitted only when it
 * differs, by equals, from the current one. For example, null, 1, 1, 2, null emits null, 1, 2,
 * null.
 */
fun <T> LiveData<T>.distinctLiveData(): LiveData<T> {
	val distinctLiveData = MediatorLiveData<T>()

	distinctLiveData.addSource(this, object : Observer<T> {
		private var first = true

		override fun onChanged(value: T) {
			val previousValue = distinctLiveData.value
			val shouldEmit = first || (previousValue == null && value != null) || (previousValue != null && previousValue != value)
			if (shouldEmit) {
				first = false
				distinctLiveData.value = value
			}
		}
	})

	return distinctLiveData
}

/**
 * The listener consumes every editor action, not only Done, by returning true.
 */
fun EditText.setOnDoneAction(block: (View) -> Unit) {
	setOnEditorActionListener { v, _, _ ->
		block(v)
		true
	}
}

/**
 * The result is truncated toward zero; at density 2.75, 8dp gives 22. A null context returns dp
 * unchanged.
 */
fun Context?.dpToPx(dp: Int) = this
	?.let { (dp * it.resources.displayMetrics.density).toInt() }
	?: dp

fun Fragment?.dpToPx(dp: Int) = this?.context.dpToPx(dp)

/**
 * A fresh TypedValue's data is 0, so no style resource is layered and actionBarSize is read from
 * the context theme. 56dp is used when the attribute is missing, and 0 is returned for a null
 * context.
 */
fun Context?.getActionBarHeight(): Int {
	this ?: return 0
	val typedValue = TypedValue()
	val attr = intArrayOf(R.attr.actionBarSize)
	return obtainStyledAttributes(typedValue.data, attr).let {
		val actionBarHeight = it.getDimensionPixelSize(0, dpToPx(56))
		it.recycle()
		actionBarHeight
	}
}

fun Fragment?.getColor(@ColorRes color: Int) = this?.context?.getColor(color) ?: 0

@ColorInt
fun Context?.getThemeColor(@AttrRes color: Int) : Int = try {
	val selectAttr = intArrayOf(color)
	val color = (this
		?.obtainStyledAttributes(TypedValue().data, selectAttr)
		?.run {
			val color = getColor(0, 0)
			recycle()
			color
		}
		?: 0)

	color
} catch (ex: Exception) {
	this.logError("Error getting color from attribute", ex)
	0
}

// Adds up the child's position in each parent until this ViewGroup is reached
private fun ViewGroup.accumulateOffset(parent: ViewParent?, child: View?, point: Point) {
	if (parent == null) return
	if (child == null) return

	val mParent = parent as ViewGroup
	point.x += child.left
	point.y += child.top
	// Recursion stops once the position of this view's direct child has been added.
	if (mParent == this) return

	accumulateOffset(
		mParent.parent,
		mParent,
		point
	)
}

/**
 * AppCompatResources is used so vector resources also inflate on older API levels.
 */
fun Context?.getDrawableCompat(@DrawableRes drawable: Int): Drawable? {
	this ?: return null
	return AppCompatResources.getDrawable(this, drawable)
}

fun Fragment?.getDrawableCompat(@DrawableRes drawable: Int) = this?.context.getDrawableCompat(drawable)

/**
 * The drawable is mutated before tinting, so other users of the same resource keep their colour.
 */
fun Drawable.tint(@ColorInt color: Int): Drawable =
	DrawableCompat.wrap(mutate()).also { DrawableCompat.setTint(it, color) }

fun Context?.getTintedDrawable(@DrawableRes drawable: Int, @ColorInt color: Int): Drawable? =
	getDrawableCompat(drawable)?.tint(color)

/**
 * Resolves the attribute from the context theme. Null is returned for a null context, an unset
 * attribute or an exception.
 */
fun Context?.getThemeDrawable(@AttrRes drawable: Int): Drawable? = try {
	val selectAttr = intArrayOf(drawable)
	this
		?.obtainStyledAttributes(TypedValue().data, selectAttr)
		?.run {
			val drawable = getDrawable(0)
			recycle()
			drawable
		}
} catch (ex: Exception) {
	this.logError("Error getting drawable from attribute", ex)
	null
}

/**
 * An Activity uses its own WindowManager, and any other context uses the system window service. A
 * null context gives Point(0, 0).
 */
fun Context?.getScreenSize(): Point {
	this ?: return Point()
	val display: Display
	if (this is Activity) {
		display = this.windowManager.defaultDisplay
	} else {
		val manager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
		display = manager.defaultDisplay
	}
	val size = Point()
	display.getSize(size)
	return size
}

fun Context?.getScreenHeight() = this?.getScreenSize()?.y ?: 0

fun Context?.getScreenWidth()  = this?.getScreenSize()?.x ?: 0

fun Fragment?.getScreenWidth() = this?.context?.getScreenWidth() ?: 0

/**
 * The root content view is preferred, then the focused view. If the activity is null or neither
 * view exists, the callback is never run.
 */
fun hideKeyboardThen(activity: Activity?, function: (() -> Unit)?) {
	if (activity != null && activity.getRootContentView() != null) {
		activity.getRootContentView()?.let {
			it.hideKeyboardThen(function)
		}
	}
	else if (activity != null) {
		activity.currentFocus?.let { it.hideKeyboardThen(function) }
	}
}

// Older listings screens (ListingsParentFragment, HeaderListingsAdapter)
/** A desktop-class device (the PC form factor). */
fun isDesktop(context: Context?) =
	context?.packageManager?.hasSystemFeature(android.content.pm.PackageManager.FEATURE_PC) == true

/** A tablet-wide screen held upright. */
fun isTabletInPortrait(context: Context?) = isSw600Dp(context) && isPortrait(context)

/** The listings map can be shown: the map needs Google Play services. */
fun Context.isMapEnabled() = com.garlenex.helper.PlayServices.isAvailable()

/** The colour of the bottom navigation's selected item, its icon and its label. */
fun com.google.android.material.bottomnavigation.BottomNavigationView.setActiveColor(@ColorInt color: Int) {
	val colors = ColorStateList(
		arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
		intArrayOf(color, itemIconTintList?.defaultColor ?: color)
	)
	itemIconTintList = colors
	itemTextColor = colors
}
