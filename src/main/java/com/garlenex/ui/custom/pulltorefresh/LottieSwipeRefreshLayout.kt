package com.garlenex.ui.custom.pulltorefresh

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.garlenex.util.dpToPx

/**
 * Pull-to-refresh around one content view, like [SwipeRefreshLayout], with a looping Lottie
 * animation ([CustomLottieAnimationView]) as its spinner. Pulling the content down from its top by
 * more than the trigger distance starts a refresh and calls the listener. Setting [isRefreshing]
 * to false hides the spinner once the animation has run for its minimum duration
 * ([LottieMinimumDurationHelper]), so a quick refresh does not just flash it.
 */
class LottieSwipeRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), LottieMinimumDurationHelper.OnMinimumDurationPassedListener {

    private val spinnerSize = context.dpToPx(40)
    private val triggerDistance = context.dpToPx(64)
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val animationView = CustomLottieAnimationView(context)
    private val durationHelper = LottieMinimumDurationHelper(animationView)
    private var listener: SwipeRefreshLayout.OnRefreshListener? = null
    private var downY = 0f
    private var dragging = false
    private var refreshing = false

    init {
        durationHelper.durationListener = this
        // Parked above the top edge until a pull or a refresh brings it down.
        animationView.alpha = 0f
        animationView.translationY = -spinnerSize.toFloat()
        addView(animationView, LayoutParams(spinnerSize, spinnerSize, Gravity.TOP or Gravity.CENTER_HORIZONTAL))
    }

    var isRefreshing: Boolean
        get() = refreshing
        set(value) {
            if (value) startRefreshing() else stopRefreshing()
        }

    fun setOnRefreshListener(listener: SwipeRefreshLayout.OnRefreshListener?) {
        this.listener = listener
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The content from XML is added after the spinner; the spinner stays drawn above it.
        bringChildToFront(animationView)
    }

    private fun canContentScrollUp(): Boolean =
        (0 until childCount).map { getChildAt(it) }.firstOrNull { it !== animationView }?.canScrollVertically(-1) == true

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!isEnabled || refreshing || canContentScrollUp()) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> if (ev.y - downY > touchSlop) dragging = true
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragging = false
        }
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!isEnabled || refreshing) return super.onTouchEvent(ev)
        when (ev.actionMasked) {
            // Reached only when no child takes the touch.
            MotionEvent.ACTION_DOWN -> downY = ev.y
            MotionEvent.ACTION_MOVE -> showPull(ev.y - downY)
            MotionEvent.ACTION_UP -> {
                dragging = false
                if (ev.y - downY >= triggerDistance) {
                    startRefreshing()
                    listener?.onRefresh()
                } else {
                    hideSpinner()
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                dragging = false
                hideSpinner()
            }
        }
        return true
    }

    /**
     * The spinner follows the finger down to one and a half trigger distances and fades in on the
     * way to the trigger distance.
     */
    private fun showPull(distance: Float) {
        val offset = distance.coerceIn(0f, triggerDistance * 1.5f)
        animationView.translationY = offset - spinnerSize
        animationView.alpha = (offset / triggerDistance).coerceAtMost(1f)
    }

    private fun startRefreshing() {
        if (refreshing) return
        refreshing = true
        animationView.animate().translationY(triggerDistance / 2f).alpha(1f).start()
        animationView.playAnimation()
        // The minimum duration counts from here.
        durationHelper.setHolding(true)
    }

    private fun stopRefreshing() {
        if (!refreshing) return
        if (durationHelper.isMinimumDurationPassed()) hideSpinner() else durationHelper.armMinimumDuration()
    }

    override fun onMinimumDurationPassed() {
        hideSpinner()
    }

    private fun hideSpinner() {
        refreshing = false
        durationHelper.setHolding(false)
        animationView.animate()
            .translationY(-spinnerSize.toFloat())
            .alpha(0f)
            .withEndAction { animationView.cancelAnimation() }
            .start()
    }
}
