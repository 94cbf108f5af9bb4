/*
 * Nested scroll view that reports every scroll position change to an optional callback and only
 * intercepts touch streams it judges mostly vertical. setScrollViewListener wraps a Kotlin
 * function in the listener that onScrollChanged calls after the superclass handles the change.
 */
package com.garlenex.ui.custom

import android.content.Context
import androidx.core.widget.NestedScrollView
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent

/**
 * This custom ScrollView provides scroll location notifications as well as not interfering
 * with horizontal scrolling (such as ViewPagers)
 */
class CustomScrollView(context: Context, attrs: AttributeSet? = null): NestedScrollView(
    context,
    attrs
) {
    interface ScrollViewListener {
        fun onScrolled(scrollView: CustomScrollView, l: Int, t: Int, oldl: Int, oldt: Int)
    }

    private var scrollViewListener: ScrollViewListener? = null
    private val gestureDetector = GestureDetector(context, YScrollDetector())
    fun setScrollViewListener(listener: (CustomScrollView, Int, Int, Int, Int) -> Unit) {
        scrollViewListener = object : ScrollViewListener {
            override fun onScrolled(scrollView: CustomScrollView, l: Int, t: Int, oldl: Int, oldt: Int) {
                listener(scrollView, l, t, oldl, oldt)
            }
        }
    }

    /**
     * Intercepts only when NestedScrollView itself would and the detector reports a
     * vertical-dominant scroll, so horizontal drags stay with children. Because of the &&, the
     * detector sees an event only after the first check passes.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev)
    }

    private class YScrollDetector : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent?,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            // With distanceY 10 and distanceX 4 this returns true; equal distances return false.
            return Math.abs(distanceY) > Math.abs(distanceX)
        }
    }

    init {
        setFadingEdgeLength(0)

    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        scrollViewListener?.onScrolled(this, l, t, oldl, oldt)
    }
}
