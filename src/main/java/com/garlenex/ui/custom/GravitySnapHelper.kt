/*
 * Snaps a RecyclerView using a LinearLayoutManager so the settled item lines up with the start,
 * end, top or bottom edge chosen by a Gravity value. GravitySnapHelper keeps LinearSnapHelper's
 * fling handling but sends target choice and distance math to GravityDelegate. findSnapView picks
 * the target and sets snapPending. The scroll listener clears that flag when settling starts, and
 * when the list goes idle with the flag still set it reports the completely visible edge position
 * to SnapListener. The listener is only registered if snapListener is assigned before
 * attachToRecyclerView.
 */
package com.garlenex.ui.custom

import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.LayoutManager

class GravitySnapHelper : LinearSnapHelper {
  private var delegate: GravityDelegate

  /**
   * Holds the gravity and lazily cached OrientationHelpers, and does all snap-target and distance
   * calculations.
   */
  class GravityDelegate(private var gravity: Int) {
    var snapPending: Boolean = false
    var snapListener: SnapListener? = null
    private var verticalHelper: OrientationHelper? = null
    private var horizontalHelper: OrientationHelper? = null

    private var scrollListener = object : RecyclerView.OnScrollListener() {
      override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)

        // Any new settle phase drops a pending report, so only an idle state that follows
        // findSnapView can report.
        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
          snapPending = false
        }

        if (newState == RecyclerView.SCROLL_STATE_IDLE && snapPending) {
          val snapPosition = findSnapPosition(recyclerView)

          if (snapPosition != RecyclerView.NO_POSITION) {
            snapListener?.onSnapPositionChanged(snapPosition)
          }

          snapPending = false
        }
      }
    }
    private var reverseSnap: Boolean = false
    private var isRtl: Boolean = false

    /**
     * In RTL with fromStart false, this swaps to distanceToEnd with the flag set, which ends the
     * mutual recursion after one hop. Otherwise it returns the decorated end minus the end
     * padding.
     */
    private fun distanceToStart(
      targetView: View,
      helper: OrientationHelper,
      fromStart: Boolean
    ): Int =
      if (isRtl && !fromStart) distanceToEnd(targetView, helper, true) else helper.getDecoratedEnd(
        targetView
      ) - helper.getEndAfterPadding()

    /**
     * Mirrors distanceToStart: RTL swaps once, otherwise it returns the decorated start minus the
     * start padding, e.g. start 40 and padding 16 give 24.
     */
    private fun distanceToEnd(targetView: View, helper: OrientationHelper, fromEnd: Boolean): Int =
      if (isRtl && !fromEnd) distanceToStart(targetView, helper, true) else helper.getDecoratedStart(
        targetView
      ) - helper.getStartAfterPadding()

    private fun findSnapViewAtEnd(
      layoutManager: LayoutManager,
      helper: OrientationHelper
    ): View? {
      if (layoutManager !is LinearLayoutManager) {
        return null
      }

      val lastItem = layoutManager.findLastVisibleItemPosition()

      if (lastItem == -1) {
        return null
      }

      val lastView = layoutManager.findViewByPosition(lastItem)
      // This is the fraction of the last view inside the space, e.g. total 1000, start 900 and
      // width 200 give 0.5.
      val percentVisible = if (isRtl) {
        helper.getDecoratedEnd(lastView).toFloat() / helper.getDecoratedMeasurement(lastView)
      } else {
        (helper.getTotalSpace() - helper.getDecoratedStart(lastView)).toFloat() / helper.getDecoratedMeasurement(lastView)
      }


      // This is true only when item 0 is completely visible, that is, when the list is scrolled to
      // its start.
      val fullyVisible = layoutManager.findFirstCompletelyVisibleItemPosition() == 0

      // A view more than half visible wins (0.5 does not), otherwise the view before it is chosen;
      // null means no snap.
      return if ((percentVisible > 0.5f && !fullyVisible) || (reverseSnap && fullyVisible)) lastView
      else if (!fullyVisible) layoutManager.findViewByPosition(lastItem - 1)
      else null
    }

    private fun findSnapViewAtStart(
      layoutManager: LayoutManager,
      helper: OrientationHelper
    ): View? {
      if (layoutManager !is LinearLayoutManager) {
        return null
      }

      val firstItem = layoutManager.findFirstVisibleItemPosition()

      if (firstItem == -1) {
        return null
      }

      val firstView = layoutManager.findViewByPosition(firstItem)
      val percentVisible = if (isRtl) {
        (helper.getTotalSpace() - helper.getDecoratedStart(firstView)).toFloat() / helper.getDecoratedMeasurement(firstView)
      } else {
        // This is the fraction of the first view still showing, e.g. end 120 and width 200 give
        // 0.6, which is above 0.5, so the first view is chosen.
        helper.getDecoratedEnd(firstView).toFloat() / helper.getDecoratedMeasurement(firstView)
      }

      val fullyVisible =
        layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.itemCount - 1

      return if ((percentVisible > 0.5f && !fullyVisible) || (reverseSnap && fullyVisible)) firstView
      else if (!fullyVisible) layoutManager.findViewByPosition(firstItem + 1)
      else null
    }

    private fun getHorizontalHelper(layoutManager: LayoutManager): OrientationHelper =
      horizontalHelper ?: OrientationHelper.createHorizontalHelper(layoutManager).apply { horizontalHelper = this }

    private fun getVerticalHelper(layoutManager: LayoutManager): OrientationHelper =
      verticalHelper ?: OrientationHelper.createVerticalHelper(layoutManager).apply { verticalHelper = this }

    fun attachToRecyclerView(recyclerView: RecyclerView?) {
      if (recyclerView != null) {
        // isRtl is only computed for horizontal gravities and stays false for TOP and BOTTOM.
        if (gravity == Gravity.START || gravity == Gravity.END) isRtl =
            recyclerView.context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

        if (snapListener != null) {
          recyclerView.addOnScrollListener(scrollListener)
        }
      }
    }

    /**
     * Returns [dx, dy] to scroll; an axis the layout manager cannot scroll gets 0.
     */
    fun calculateDistanceToFinalSnap(layoutManager: LayoutManager, targetView: View): IntArray {
      val values = IntArray(2)

      values.apply {
        this[0] = if (layoutManager.canScrollHorizontally())
          // START and TOP measure from the leading edge through distanceToEnd, and every other
          // gravity goes through distanceToStart.
          if (gravity == Gravity.START)
            distanceToEnd(targetView, getHorizontalHelper(layoutManager), false)
          else
            distanceToStart(targetView, getHorizontalHelper(layoutManager), false)
        else
          0

        this[1] = if (layoutManager.canScrollVertically())
          if (gravity == Gravity.TOP)
            distanceToEnd(targetView, getVerticalHelper(layoutManager), false)
          else
            distanceToStart(targetView, getVerticalHelper(layoutManager), false)
        else
          0
      }

      return values
    }

    fun findSnapView(layoutManager: LayoutManager): View? {
      var snapView: View? = null

      // Other layout managers, and gravities other than the four handled, leave snapView null.
      when (layoutManager) {
        is LinearLayoutManager -> {
          when (gravity) {
            Gravity.TOP -> snapView = findSnapViewAtStart(
              layoutManager,
              getVerticalHelper(layoutManager)
            )

            Gravity.BOTTOM -> snapView = findSnapViewAtEnd(
              layoutManager,
              getVerticalHelper(layoutManager)
            )

            Gravity.START -> snapView = findSnapViewAtStart(
              layoutManager,
              getHorizontalHelper(layoutManager)
            )

            Gravity.END -> snapView = findSnapViewAtEnd(
              layoutManager,
              getHorizontalHelper(layoutManager)
            )
          }
        }
      }

      // Marks that a snap is under way, so the idle callback knows to report a position.
      snapPending = snapView != null
      return snapView
    }

    fun findSnapPosition(recyclerView: RecyclerView): Int {
      val layoutManager = recyclerView.layoutManager

      if (layoutManager is LinearLayoutManager) {
        // Reports the first completely visible item for leading gravities and the last for
        // trailing ones, and NO_POSITION in every other case.
        if (gravity == Gravity.START || gravity == Gravity.TOP) {
          return layoutManager.findFirstCompletelyVisibleItemPosition()
        } else if (gravity == Gravity.END || gravity == Gravity.BOTTOM) {
          return layoutManager.findLastCompletelyVisibleItemPosition()
        }
      }

      return RecyclerView.NO_POSITION
    }
  }

  constructor(gravity: Int) {
    delegate = GravityDelegate(gravity)
  }

  override fun attachToRecyclerView(recyclerView: RecyclerView?) {
    // Runs before super so isRtl and the scroll listener are set up before LinearSnapHelper
    // attaches.
    delegate.attachToRecyclerView(recyclerView)
    super.attachToRecyclerView(recyclerView)
  }

  override fun calculateDistanceToFinalSnap(
    layoutManager: LayoutManager,
    targetView: View
  ): IntArray? = delegate.calculateDistanceToFinalSnap(layoutManager, targetView)

  override fun findSnapView(layoutManager: LayoutManager): View? =
    delegate.findSnapView(layoutManager)

  interface SnapListener {
    // Receives the adapter position that ended completely visible at the snap edge.
    fun onSnapPositionChanged(adapterPostion: Int)
  }
}
