/*
 * Slides views a short distance in from, or out to, one edge while fading their alpha. The two
 * calculate methods derive the off-scene offset from the view's current translation, the
 * configured edge and a dp distance converted to pixels. onAppear animates from that offset to the
 * current translation with alpha 0 to 1, and onDisappear runs from the current translation to the
 * offset with alpha 1 to 0. For an edge on one axis, the other axis's offset comes back as 0f
 * rather than the current translation.
 */
package com.garlenex.ui.custom.transition

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.transition.TransitionValues
import androidx.transition.Visibility
import com.garlenex.util.dpToPx

class SlightSlideTransition(
    private val slideEdge: Int = Gravity.START,
    private val slideDistance: Int = 32)
    : Visibility() {

    /**
     * Returns the horizontal translation for view when it is out of the scene,
     * with START and END resolved against the layout direction
     */
    private fun calculateTranslationX(view: View?): Float {
        // START and END follow the layout direction; for example, START with translationX 10 and a
        // distance of 64 px gives -54 left to right and 74 right to left.
        return if (view == null) 0f else when(slideEdge) {
            Gravity.START -> {
                val distance = view.context.dpToPx(slideDistance)
                val edge = if (view.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    view.translationX + distance
                } else {
                    view.translationX - distance
                }

                edge
            }
            Gravity.END -> {
                val distance = view.context.dpToPx(slideDistance)
                val edge = if (view.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    view.translationX - distance
                } else {
                    view.translationX + distance
                }

                edge
            }
            // LEFT and RIGHT ignore the layout direction and always subtract or add the distance.
            Gravity.LEFT -> {
                val distance = view.context.dpToPx(slideDistance)
                view.translationX - distance
            }
            Gravity.RIGHT -> {
                val distance = view.context.dpToPx(slideDistance)
                view.translationX + distance
            }
            else -> 0f
        }
    }

    /**
     * Returns the translation value for view when it goes out of the scene
     */
    private fun calculateTranslationY(view: View?): Float {
        // TOP subtracts the distance and BOTTOM adds it. Any other edge yields 0f.
        return if (view == null) 0f else when(slideEdge) {
            Gravity.TOP -> view.translationY - view.context.dpToPx(slideDistance)
            Gravity.BOTTOM -> view.translationY + view.context.dpToPx(slideDistance)
            else -> 0f
        }
    }

    /**
     * A single ObjectAnimator drives X, Y and alpha together, so the slide and the fade share one
     * duration and interpolator.
     */
    private fun createSlideAnimator(
        view: View,
        startX: Float,
        endX: Float,
        startY: Float,
        endY: Float,
        startAlpha: Float,
        endAlpha: Float): Animator {

        return ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofFloat(View.TRANSLATION_X, startX, endX),
            PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, startY, endY),
            PropertyValuesHolder.ofFloat(View.ALPHA, startAlpha, endAlpha)
        )
    }

    override fun onAppear(
        sceneRoot: ViewGroup?,
        view: View?,
        startValues: TransitionValues?,
        endValues: TransitionValues?): Animator? {

        // This exits early only when both endValues and view are null.
        if (endValues == null && view == null) {
            return null
        }

        // The off-scene offset is the start and the current translation is the end, so the view
        // settles at the translation it already had.
        val startX = calculateTranslationX(view)
        val startY = calculateTranslationY(view)
        val endX = view?.translationX ?: 0f
        val endY = view?.translationY ?: 0f

        return createSlideAnimator(view!!, startX, endX, startY, endY, 0f, 1.0f)
    }

    override fun onDisappear(
        sceneRoot: ViewGroup?,
        view: View?,
        startValues: TransitionValues?,
        endValues: TransitionValues?): Animator? {

        // This exits early only when both startValues and view are null.
        if (startValues == null && view == null) {
            return null
        }

        // This mirrors onAppear: the animation runs from the current translation out to the
        // off-scene offset.
        val startX = view?.translationX ?: 0f
        val startY = view?.translationY ?: 0f
        val endX = calculateTranslationX(view)
        val endY = calculateTranslationY(view)

        return createSlideAnimator(view!!, startX, endX, startY, endY, 1.0f ,0f)
    }

}
