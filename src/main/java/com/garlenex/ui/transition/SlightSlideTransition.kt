/*
 * Slides a view a short, fixed offset toward or away from one edge when the support Visibility
 * transition reports it appearing or disappearing. createAnimator learns the direction from the
 * captured visibility values. createSlideAnimator turns slideEdge, the view's layout direction and
 * that direction into a translationX or translationY ObjectAnimator. The offset is defaultDistance
 * passed through dpToPx with the application object.
 */
package com.garlenex.ui.transition

import android.animation.Animator
import android.animation.ObjectAnimator
import android.support.transition.TransitionValues
import android.support.transition.Visibility
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.garlenex.GoldstarApplication
import com.garlenex.util.dpToPx

/**
 * Simple slide transition for quick visibility animation easing.
 */
class SlightSlideTransition(
	private var slideEdge: Int = Gravity.BOTTOM
): Visibility() {
	private val visibilityKey = "android:visibility:visibility"
	private val TAG = SlightSlideTransition::class.java.simpleName
	private val defaultDistance = 16

	private fun isBecomingVisible(startValues: TransitionValues?, endValues: TransitionValues?): Boolean {
		// Missing values count as not visible, so a null startValues with a VISIBLE end counts as
		// appearing, and a VISIBLE start always counts as not appearing.
		if (startValues?.values?.get(visibilityKey) != View.VISIBLE) {
			return endValues?.values?.get(visibilityKey) == View.VISIBLE
		}
		return false
	}

	override fun createAnimator(
		sceneRoot: ViewGroup,
		startValues: TransitionValues?,
		endValues: TransitionValues?
	): Animator {
		val anim: Animator
		if (isBecomingVisible(startValues, endValues)) {
			anim = createSlideAnimator(endValues?.view, true)
		} else {
			anim = createSlideAnimator(endValues?.view, false)
		}
		return anim
	}

	private fun createSlideAnimator(view: View?, isVisible: Boolean): Animator {
		var start = 0f
		var end = 0f
		val propertyName: String
		val distance = dpToPx(GoldstarApplication.app, defaultDistance)
		when(slideEdge) {
			Gravity.LEFT, Gravity.START, Gravity.RIGHT, Gravity.END -> {
				propertyName = "translationX"
				// LEFT and START set the flag. An RTL layout direction then mirrors START and END,
				// while LEFT and RIGHT stay absolute.
				val isRtl = if (slideEdge == Gravity.LEFT || slideEdge == Gravity.START)
					true else false
				// Example: START in an RTL layout gives isRtl true, and the check flips it to
				// false, so the view slides from the right; LEFT stays true in any direction.
				val slideLeft = (if(view?.layoutDirection == View.LAYOUT_DIRECTION_RTL &&
					slideEdge != Gravity.LEFT && slideEdge != Gravity.RIGHT)
					!isRtl else isRtl)
				// Appearing starts offset by distance toward the chosen side and ends at 0;
				// disappearing does the reverse.
				if (slideLeft) {
					if (isVisible) {
						start = -distance.toFloat()
						end = 0f
					} else {
						start = 0f
						end = -distance.toFloat()
					}
				} else {
					if (isVisible) {
						start = distance.toFloat()
						end = 0f
					} else {
						start = 0f
						end = distance.toFloat()
					}
				}
			}
			Gravity.TOP -> {
				propertyName = "translationY"
				if (isVisible) {
					start = -distance.toFloat()
					end = 0f
				} else {
					start = 0f
					end = -distance.toFloat()
				}
			}
			else -> {
				// BOTTOM and any unmatched edge use positive Y offsets, so the view moves below
				// its laid-out position.
				propertyName = "translationY"
				if (isVisible) {
					start = distance.toFloat()
					end = 0f
				} else {
					start = 0f
					end = distance.toFloat()
				}
			}
		}

		// The named property sets translation, so start and end are offsets from the view's
		// laid-out position rather than absolute coordinates.
		val animator = ObjectAnimator.ofFloat(view, propertyName, start, end)
		return animator
	}
}
