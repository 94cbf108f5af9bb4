/*
 * This CoordinatorLayout is both a nested-scrolling parent to its descendants and a
 * nested-scrolling child of its own parent. Scroll events from a descendant go to the behaviors
 * through super and are also relayed outward through a NestedScrollingChildHelper. Start and stop
 * are mirrored to both sides. Pre-scroll lets the behaviors take their share first and offers the
 * rest to the outer parent. Flings go to both sides and their results are ORed, so a descendant
 * sees a claim if either side makes one.
 */
package com.garlenex.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.NestedScrollingChild3
import androidx.core.view.NestedScrollingChildHelper

class ScrollingChildCoordinatorLayout(
    context: Context, attrs: AttributeSet?
): CoordinatorLayout(context, attrs), NestedScrollingChild3 {
    /**
     * Holds the link to the outer nested-scrolling parent, tracked per scroll type. Every
     * NestedScrollingChild3 method below delegates to it.
     */
    private val nestedScrollingHelper = NestedScrollingChildHelper(this)

    init {
        // This goes through the override below, so it writes the helper's flag. It only works
        // because the helper property is declared and built before this block runs. While the flag
        // is off, the helper's start and dispatch calls return false and relay nothing.
        isNestedScrollingEnabled = true
    }

    override fun onNestedScroll(
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        type: Int,
        consumed: IntArray
    ) {
        // This overload tells the outer parent first and then the behaviors. The two overloads
        // below only call super, which reaches this one.
        dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, null, type)
        // The outer parent was told through the overload without a consumed array. Only the
        // behaviors, through super, can add to consumed.
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed)
    }

    override fun onNestedScroll(
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        type: Int
    ) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type)
    }

    override fun onNestedScroll(
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int
    ) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed)
    }

    /**
     * A non-short-circuit or, so startNestedScroll on the outer parent runs even when a behavior
     * already accepted. The result is true if either side wants the scroll; for example, if the
     * behaviors decline a vertical scroll but the outer parent accepts it, the descendant still
     * gets true and keeps sending events.
     */
    override fun onStartNestedScroll(child: View, target: View, axes: Int, type: Int): Boolean {
        return super.onStartNestedScroll(child, target, axes, type) or startNestedScroll(axes, type)
    }

    override fun onStartNestedScroll(child: View, target: View, axes: Int): Boolean {
        // This is the untyped counterpart, with the same both-sides rule.
        return super.onStartNestedScroll(child, target, axes) or startNestedScroll(axes)
    }

    override fun onStopNestedScroll(target: View, type: Int) {
        // The behaviors are stopped first, then the outer parent's session for the same type is
        // ended.
        super.onStopNestedScroll(target, type)
        stopNestedScroll(type)
    }

    override fun onStopNestedScroll(target: View) {
        super.onStopNestedScroll(target)
        stopNestedScroll()
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        // The behaviors see the full dx/dy and the outer parent sees what they left, in separate
        // arrays, and the totals are summed. Example: dy=30, behaviors take 10 and the parent
        // takes up to the remaining 20, so consumed[1] stays within dy.
        val superConsumed = intArrayOf(0, 0)
        super.onNestedPreScroll(target, dx, dy, superConsumed, type)
        val childConsumed = intArrayOf(0, 0)
        // offsetInWindow is null, so window movement of this view is not reported back. If there
        // is no outer parent, childConsumed keeps its zeros.
        dispatchNestedPreScroll(dx - superConsumed[0], dy - superConsumed[1], childConsumed, null, type)

        consumed[0] = superConsumed[0] + childConsumed[0]
        consumed[1] = superConsumed[1] + childConsumed[1]
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray) {
        // Leaves consumed to super alone; only the typed overload above consults the outer parent.
        super.onNestedPreScroll(target, dx, dy, consumed)
    }

    override fun onNestedFling(target: View, velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        // The or does not short-circuit, so the outer parent always receives the fling, even when
        // a behavior has consumed it.
        return super.onNestedFling(target, velocityX, velocityY, consumed) or dispatchNestedFling(velocityX, velocityY, consumed)
    }

    override fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean {
        // Returns true if a behavior or the outer parent claims the pre-fling; under the
        // nested-scrolling contract, the descendant then does not fling itself.
        return super.onNestedPreFling(target, velocityX, velocityY) or dispatchNestedPreFling(velocityX, velocityY)
    }

    override fun dispatchNestedPreScroll(
        dx: Int,
        dy: Int,
        consumed: IntArray?,
        offsetInWindow: IntArray?,
        type: Int
    ): Boolean {
        // From here down, each NestedScrollingChild3 method just forwards to the helper, which
        // sends the call to the parent found by startNestedScroll.
        return nestedScrollingHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type)
    }

    override fun dispatchNestedScroll(
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        offsetInWindow: IntArray?,
        type: Int
    ): Boolean {
        return nestedScrollingHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type)
    }

    override fun dispatchNestedScroll(
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        offsetInWindow: IntArray?,
        type: Int,
        consumed: IntArray
    ) {
        // Adds the outer parent's consumption into consumed, unlike the Boolean overload used in
        // onNestedScroll.
        nestedScrollingHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type, consumed)
    }

    override fun setNestedScrollingEnabled(enabled: Boolean) {
        // The View flag is replaced by the helper's, so the View API and the helper share one
        // enabled state.
        nestedScrollingHelper.setNestedScrollingEnabled(enabled)
    }

    override fun isNestedScrollingEnabled(): Boolean {
        return nestedScrollingHelper.isNestedScrollingEnabled()
    }

    override fun dispatchNestedFling(
        velocityX: Float,
        velocityY: Float,
        consumed: Boolean
    ): Boolean {
        return nestedScrollingHelper.dispatchNestedFling(velocityX,velocityY,consumed)
    }

    override fun dispatchNestedPreFling(velocityX: Float, velocityY: Float): Boolean {
        return nestedScrollingHelper.dispatchNestedPreFling(velocityX,velocityY)
    }

    override fun dispatchNestedPreScroll(
        dx: Int,
        dy: Int,
        consumed: IntArray?,
        offsetInWindow: IntArray?
    ): Boolean {
        return nestedScrollingHelper.dispatchNestedPreScroll(dx,dy,consumed,offsetInWindow)
    }

    override fun dispatchNestedScroll(
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        offsetInWindow: IntArray?
    ): Boolean {
        return nestedScrollingHelper.dispatchNestedScroll(dxConsumed,dyConsumed,dxUnconsumed,dyUnconsumed,offsetInWindow)
    }

    override fun hasNestedScrollingParent(): Boolean {
        // The untyped forms act on touch scrolls; the typed forms keep touch and non-touch
        // sessions apart.
        return nestedScrollingHelper.hasNestedScrollingParent()
    }

    override fun hasNestedScrollingParent(type: Int): Boolean {
        return nestedScrollingHelper.hasNestedScrollingParent(type)
    }

    override fun startNestedScroll(axes: Int): Boolean {
        return nestedScrollingHelper.startNestedScroll(axes)
    }

    override fun startNestedScroll(axes: Int, type: Int): Boolean {
        return nestedScrollingHelper.startNestedScroll(axes,type)
    }

    override fun stopNestedScroll() {
        nestedScrollingHelper.stopNestedScroll()
    }

    override fun stopNestedScroll(type: Int) {
        nestedScrollingHelper.stopNestedScroll(type)
    }

}
