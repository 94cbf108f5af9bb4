/*
 * Rush backgrounds: only Transparent is transparent, and the others carry a transition-complete
 * callback.
 */
package com.garlenex.ui.rush

sealed class RushBackground(val transparent: Boolean = false) {
    class UnlockConfirmation(val onTransitionComplete: () -> Unit): RushBackground()
    class Splash(val onTransitionComplete: () -> Unit): RushBackground()
    object Transparent: RushBackground(true)
}
