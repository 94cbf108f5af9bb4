/*
 * Animates a view's elevation between two scene states. Start and end capture store the same
 * reading under one key: cardElevation for a MaterialCardView and View.elevation for anything
 * else. createAnimator then builds an ObjectAnimator on the end view through a Property that reads
 * and writes that same field, so a card's shadow changes through the card's own elevation.
 */
package com.garlenex.ui.custom.transition

import android.animation.Animator
import android.animation.ObjectAnimator
import android.util.Property
import android.view.View
import android.view.ViewGroup
import androidx.transition.Transition
import androidx.transition.TransitionValues
import com.google.android.material.card.MaterialCardView

class ChangeElevation : Transition() {

    private val elevationKey = "goldstar:changeElevation:elevation"
    /**
     * A null view reads as 0f, and a null value is written as 0f.
     */
    private val elevationProperty = object : Property<View, Float>(Float::class.java, "elevation") {
        override fun get(view: View?): Float {
            return if(view is MaterialCardView) {
                view.cardElevation
            } else view?.elevation ?: 0.0f
        }

        override fun set(view: View?, f: Float?) {
            if(view is MaterialCardView) {
                view.cardElevation = f ?: 0.0f
            } else {
                view?.elevation = f ?: 0.0f

            }
        }
    }

    override fun captureStartValues(transitionValues: TransitionValues) {
        captureElevation(transitionValues)
    }

    override fun captureEndValues(transitionValues: TransitionValues) {
        captureElevation(transitionValues)
    }

    private fun captureElevation(values: TransitionValues) {
        val view = values.view

        // A view that is not yet laid out stores nothing, so createAnimator finds no Float and
        // returns null, and no animation runs.
        if (view.isLaidOut) {
            values.values[elevationKey] = when (view) {
                is MaterialCardView -> view.cardElevation
                else -> view.elevation
            }
        }
    }

    override fun createAnimator(
        sceneRoot: ViewGroup,
        startValues: TransitionValues?,
        endValues: TransitionValues?): Animator? {

        if (startValues == null || endValues == null)
            return null

        val startElevation = startValues.values[elevationKey]
        val endElevation = endValues.values[elevationKey]

        // The is Float check covers both a missing key and a wrong type; for example, a start of
        // 2f and an end of 8f animates from 2f to 8f.
        return if (startElevation is Float && endElevation is Float) {

            ObjectAnimator.ofFloat(endValues.view,
                elevationProperty, startElevation, endElevation)

        } else null
    }
}
