package com.garlenex.util

import android.transition.Transition
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

/**
 * Gives a window transition the app's standard motion (the FastOutSlowIn interpolator that the
 * other screen transitions use) and returns it, for chaining.
 */
fun <T : Transition> T.applyDefaults(): T = apply { interpolator = FastOutSlowInInterpolator() }
