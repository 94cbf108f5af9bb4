/*
 * Extension helpers that change Android views in place: margins, padding, window insets, rounded
 * and gradient backgrounds, clickable text, paint flags, scrolling and toolbar tint. They keep no
 * state of their own; the inset helpers install listeners that run again on each inset dispatch
 * and call setTopMargin or setBottomMargin, which go through setMargins, and the gradient
 * background waits for the first pre-draw to learn the view's width.
 */
package com.garlenex.util

import android.content.Context
import android.view.View
import com.garlenex.R
import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.util.Linkify
import android.view.Menu
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.Px
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.garlenex.ui.custom.ClickableSpanCompat

object ViewUtil {

    // Just returns a View filled with color_debug
    fun createColoredView(c: Context): View {
        val v = View(c)
        v.setBackgroundColor(v.context.getColor(R.color.color_debug))
        return v
    }
}

fun View.setTopMargin(topMargin: Int) = setMargins(topMargin = topMargin)
fun View.setBottomMargin(bottomMargin: Int) = setMargins(bottomMargin = bottomMargin)

/**
 * -1 means keep the current margin, so -1 itself can never be set; e.g. setMargins(topMargin = 8)
 * changes only the top to 8. Views whose layout params lack margins are left as they are, and the
 * view is returned for chaining.
 */
fun View.setMargins(startMargin: Int = -1,
					topMargin: Int = -1,
					endMargin: Int = -1,
					bottomMargin: Int = -1): View {
	if (layoutParams is ViewGroup.MarginLayoutParams) {
		val lp = layoutParams as ViewGroup.MarginLayoutParams

		lp.marginStart = when (startMargin) {
			-1 -> lp.marginStart
			else -> startMargin
		}

		lp.topMargin = when (topMargin) {
			-1 -> (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
			else -> topMargin
		}

		lp.marginEnd = when (endMargin) {
			-1 -> lp.marginEnd
			else -> endMargin
		}

		lp.bottomMargin = when (bottomMargin) {
			-1 -> (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
			else -> bottomMargin
		}

		layoutParams = lp
	}

	return this
}

fun View.setRoundedBackground(
		radius: Float,
		@ColorInt color: Int,
		@ColorInt gradientEnd: Int? = null,
		@ColorInt rippleColor: Int? = null,
		@ColorInt strokeColor: Int? = null,
		strokeWidth: Int? = null) {

	// The stroke variant is chosen only when both stroke color and width are given; otherwise a
	// plain shape drawable is used.
	val backgroundDrawable =
			if (strokeColor != null && strokeWidth != null) {
				StrokeDrawable(strokeWidth, strokeColor, color)
			} else {
				ShapeDrawable()
			}

	// RoundRectShape takes an x and a y radius for each of the four corners, so all eight entries
	// get the same radius.
	backgroundDrawable.shape = RoundRectShape(
			(0..7).fold(FloatArray(8)) { a, i ->
				a[i] = radius
				a
			},
			null,
			null)

	if (gradientEnd == null) {
		backgroundDrawable.paint.color = color
	} else {
		// The gradient spans the view's width, which is known only after layout, so the shader is
		// built on the first pre-draw and the listener removes itself to run once; returning true
		// lets that draw go ahead.
		viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
			override fun onPreDraw(): Boolean {
				viewTreeObserver.removeOnPreDrawListener(this)
				backgroundDrawable.paint.shader = LinearGradient(
						0f,
						0f,
						this@setRoundedBackground.width.toFloat(),
						0f,
						color, gradientEnd, Shader.TileMode.MIRROR)
				return true
			}
		})
	}

	background = if (rippleColor == null) {
		backgroundDrawable
	} else {
		// One empty state set matches every state, so the ripple always uses rippleColor; with a
		// null mask the ripple is masked by the background drawable.
		RippleDrawable(
				ColorStateList(
						arrayOf(intArrayOf()),
						intArrayOf(rippleColor)),
				backgroundDrawable,
				null)
	}
}


fun TextView.setClickableText(fullText: String,
					 clickableText: String,
					 isUnderlined: Boolean = true,
					 @ColorInt linkColor: Int = ContextCompat.getColor(context, when {
						 // The default link color follows dark mode: primary when dark,
						 // primaryDark otherwise.
						 context.isDarkMode() -> R.color.primary
						 else -> R.color.primaryDark
					 }),
					 onClickListener: () -> Unit) {
	text = fullText.makeClickableSpan(
			clickableText, onClickListener,
			isUnderlined,
			linkColor)
	// Without a link movement method the clickable span would not receive taps.
	setLinkClickable(true)
}

fun TextView.setLinkClickable(isLinkClickable: Boolean) {
	movementMethod = if (isLinkClickable) {
		LinkMovementMethod.getInstance()
	} else {
		null
	}

	if (isLinkClickable) {
		setHighlightColor(Color.TRANSPARENT)
	}
}

fun View.setVerticalPadding(@Px padding: Int) {
	setPadding(paddingLeft, padding, paddingRight, padding)
}

fun View.setHorizontalPadding(@Px padding: Int) {
	setPaddingRelative(padding, paddingTop, padding, paddingBottom)
}

/**
 * Shows the generic error subheader with its links opening the support page.
 */
private fun TextView.makeSupportLinkClickable() {
	val text = SpannableStringBuilder(context.getText(R.string.error_generic_subheader))

	text.getSpans(0, text.length, ClickableSpan::class.java).forEach {
		text.replaceClickableSpan(it)
	}

	setText(text)
	autoLinkMask = Linkify.EMAIL_ADDRESSES
	movementMethod = LinkMovementMethod.getInstance()
}

fun Fragment?.makeSupportLinkClickableInFragment() {
	val supportLink: TextView? = this?.view?.findViewById(R.id.supportLink)
	supportLink?.makeSupportLinkClickable()
}

/**
 * Scrolls a recycler view to its first item.
 *
 * If the last visible position is beyond 10, it first jumps to position 9 before smooth scrolling.
 */
fun RecyclerView.scrollRecyclerToStart() {
	val layoutManager = this.layoutManager
	// The labeled run lets a missing or empty layout manager return from this block without
	// scrolling; an unknown layout manager type throws instead.
	run smoothScrollRV@{
		when {
			layoutManager == null ||
					layoutManager.itemCount <= 0 -> return@smoothScrollRV
			layoutManager is LinearLayoutManager -> layoutManager.findLastVisibleItemPosition()
			layoutManager is StaggeredGridLayoutManager -> layoutManager.findLastVisibleItemPositions(IntArray(layoutManager.spanCount)).max()
			else -> throw IllegalArgumentException("Unsupported LayoutManager: ${layoutManager.javaClass.name}. Did the SDK change something recently?")
		}?.let {
			// Jumping near the top first keeps the smooth scroll short; e.g. last visible 40 jumps
			// to 9 and then animates to 0.
			if (it > 10) {
				scrollToPosition(9)
			}
		}

		smoothScrollToPosition(0)
	}
}

private fun SpannableStringBuilder.replaceClickableSpan(clickableSpan: ClickableSpan) {
	// Range and flags are read before removal, since a removed span no longer reports them; the
	// new span covers the same text with the same flags.
	val start = getSpanStart(clickableSpan)
	val end = getSpanEnd(clickableSpan)
	val flags = getSpanFlags(clickableSpan)

	setSpan(ClickableSpanCompat { SupportLinkClickable.openSupportPage(it) }, start, end, flags)

	removeSpan(clickableSpan)
}

fun TextView?.setStrikeThrough() {
	this?.apply {
		paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
	}
}

fun TextView?.clearStrikeThrough() {
	this?.apply {
		paintFlags = paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
	}
}

fun TextView?.setUnderline() {
	this?.apply {
		paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
	}
}

fun View.applyWideScreenPadding(keepPadding: Boolean = false) {
	// Applies only on 720dp-wide screens, or 600dp-wide ones in landscape; side margins are a
	// sixth of the screen width, e.g. 1200 px gives 200 px each side.
	if (isSw720Dp(context) || (isSw600Dp(context) && !isPortrait(context))) {
		val padding = context.getScreenWidth() / 6
		(layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
			marginStart = padding
			marginEnd = padding
		}

		// Unless keepPadding is set, top and bottom padding equal the action bar height and
		// clipping is turned off so children can draw into that padding.
		if (!keepPadding) {
			setPadding(paddingLeft,
					context.getActionBarHeight(),
					paddingRight,
					context.getActionBarHeight())

			(this as? ViewGroup)?.clipChildren = false
			(this as? ViewGroup)?.clipToPadding = false
		}
	}
}

/**
 * Assigns bottom window inset to this view's bottom padding. If [useMargin] is true
 * then bottom inset is assigned to bottom margin instead
 * @param padding additional bottom padding to add after inset is applied
 * @param useMargin if true, bottom inset is applied to bottom margin instead
 */
fun View.applyBottomInsets(padding: Int = 0, useMargin: Boolean = false) {
	fitsSystemWindows = true
	// Each dispatch sets the padding or margin outright, so repeated dispatches replace rather
	// than stack; e.g. a 48 px inset with padding 16 gives 64. The insets are returned unchanged.
	setOnApplyWindowInsetsListener { v, insets ->
		if (useMargin) {
			v.setBottomMargin(insets.systemWindowInsetBottom + padding)
		} else {
			v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, insets.systemWindowInsetBottom + padding)
			(v as? ViewGroup)?.clipToPadding = false
		}

		// Request a new layout pass once the insets have been applied.
		v.post {
			v.requestLayout()
		}

		insets
	}
}

fun View.applyTopInsets(padding: Int = 0, useMargin: Boolean = false) {
	fitsSystemWindows = true
	setOnApplyWindowInsetsListener { v, insets ->
		if (useMargin) {
			v.setTopMargin(insets.systemWindowInsetTop + padding)
		} else {
			v.setPadding(v.paddingLeft, insets.systemWindowInsetTop, v.paddingRight, v.paddingBottom)
		}

		v.post {
			v.requestLayout()
		}

		insets
	}
}

fun TextView?.setHtmlText(str: CharSequence?) {
	this?.text = HtmlCompat.fromHtml2(str?.toString())
}

/**
 * The scroll view takes focus ahead of its children, so a focused field no longer scrolls it.
 */
fun NestedScrollView.disableAutoScroll() {
	descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
	isFocusableInTouchMode = true
}

fun Activity?.getRootContentView(): View? {
	// Returns the first child of the content frame, which holds the activity's own layout, or the
	// frame itself when it is empty; a null activity yields null.
	return this?.findViewById<ViewGroup>(android.R.id.content)?.let { rootContentView ->
		return@let if (rootContentView.childCount > 0) rootContentView.getChildAt(0) else rootContentView
	}
}

fun View.setIgnoreInsets() {
	if (this is ViewGroup) {
		this.fitsSystemWindows = true
		// Each child gets the same full insets this group received, whatever earlier children do
		// with them.
		setOnApplyWindowInsetsListener { _, insets ->
			children.forEach {
				it.dispatchApplyWindowInsets(insets)
			}

			insets
		}
	}
}

fun AppCompatActivity?.tintActivityChrome(menu: Menu?, @ColorInt color: Int) {
	this?.let { activity ->
		activity.supportActionBar?.setHomeAsUpIndicator(activity.getTintedDrawable(
				R.drawable.ic_arrow_back_black_24dp,
				color))

		menu?.let { menu ->
			for (i in 0 until menu.size()) {
				menu.getItem(i)?.let { menuItem ->
					menuItem.icon?.let { drawable ->
						menu.getItem(i)?.icon = drawable.tint(color)
					}
				}
			}
		}

		(activity.window.decorView as ViewGroup).let { decor ->
			decor.post {
				val overflowKey = "More options"
				val views = ArrayList<View>()

				decor.findViewsWithText(views, overflowKey, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)

				if (views.isNotEmpty()) {
					(views[0] as? ImageView)?.setImageDrawable(activity.getTintedDrawable(R.drawable.ic_more, color))
				}
			}
		}
	}
}

fun TextView.tintCompoundDrawables(@ColorInt color: Int) {
	val drawables = compoundDrawablesRelative

	// Relative order is start, top, end, bottom; missing drawables stay null and each one is
	// bounded to its intrinsic size.
	setCompoundDrawablesRelativeWithIntrinsicBounds(
			drawables[0]?.tint(color),
			drawables[1]?.tint(color),
			drawables[2]?.tint(color),
			drawables[3]?.tint(color))
}
