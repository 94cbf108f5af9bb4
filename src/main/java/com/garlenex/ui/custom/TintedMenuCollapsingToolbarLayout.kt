package com.garlenex.ui.custom

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.support.design.widget.FixedCollapsingToolbarLayout
import android.util.AttributeSet
import android.view.View
import com.garlenex.R

/**
 * Collapsing toolbar that fades a scrim child view and reports scrim visibility changes, so the
 * menu icon colors can be switched.
 */
class TintedMenuCollapsingToolbarLayout(context: Context, attrs: AttributeSet? = null) : FixedCollapsingToolbarLayout(context, attrs) {
    interface OnScrimVisibilityChangedListener {
        fun onScrimVisibilityChanged(visible: Boolean)
    }

    private var scrimView : View? = null // Used to animate scrim transitions
    private var scrimsShown = false // Last scrim visibility reported to the listener
    private var scrimFadingIn = false // Keeps track of whether the scrim is in the process of fading in (to avoid concurrent animations)
    private var scrimFadingOut = false // Keeps track of whether the scrim is in the process of fading out (to avoid concurrent animations)

    // The listener informed of scrim visibility changes
    var onScrimVisibilityChangedListener : OnScrimVisibilityChangedListener? = null

    // The color used on the toolbar menu/action icons when the image behind (expanded mode)
    var expandedToolbarMenuIconColor = 0

    // The color used on the toolbar menu/action icons when the scrim is visible (collapsed)
    var collapsedToolbarMenuIconColor = 0

    init {
        if (attrs != null) {
            // Colors are read by index into the styleable: index 1 is expanded (default opaque
            // white) and index 0 is collapsed (default opaque black). Without attrs both stay 0,
            // which is fully transparent.
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TintedMenuCollapsingToolbarLayout, 0, 0);

            expandedToolbarMenuIconColor = typedArray.getColor(1, 0xffffffff.toInt())
            collapsedToolbarMenuIconColor = typedArray.getColor(0, 0xff000000.toInt())

            typedArray.recycle()
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // Looked up at layout time because init runs before child views are added. The result is
        // cached after the first time it is found.
        if (scrimView == null) {
            // Get a reference to the scrim view instance
            scrimView = findViewById(R.id.scrim)
        }
    }
    /**
     * This overload always animates the scrim view.
     */
    override fun setScrimsShown(shown: Boolean) {
        super.setScrimsShown(shown)

        // Notify the listener if the scrim visibility changed
        notifyScrimVisibility(shown)

        // Animate the scrim
        animateScrim(shown, true)
    }
    override fun setScrimsShown(shown: Boolean, animate: Boolean) {
        super.setScrimsShown(shown, animate)

        // Notify the listener if the scrim visibility changed
        notifyScrimVisibility(shown)

        // Animate the scrim
        animateScrim(shown, animate)
    }

    /**
     * Animate the scrim alpha to show/hide it.
     *
     * @param shown Whether or not the scrim is going from hidden to shown (true) or shown to hidden (false)
     * @param animate Whether or not to animate the scrim; when false the scrim alpha is left unchanged
     */
    fun animateScrim(shown: Boolean, animate: Boolean) {
        // Before the first layout the scrim view is null. The listener is still notified, but no
        // alpha change happens.
        if (scrimView != null && animate) {
                // Make sure that we animate alphas in the same direction at once
                if ((shown && !scrimFadingIn) || (!shown && !scrimFadingOut)) {
                    // The listener is set on the view's shared animator, so it replaces any
                    // listener from an earlier fade.
                    scrimView?.animate()?.alpha(if (shown) 1.0F else 0.0F)?.setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationCancel(animation: Animator?) {
                            scrimFadingIn = false
                            scrimFadingOut = false
                        }

                        override fun onAnimationStart(animation: Animator?) {
                            // Exactly one direction flag is set while an animation runs.
                            scrimFadingIn = shown
                            scrimFadingOut = !shown
                        }

                        override fun onAnimationEnd(animation: Animator?) {
                            // Reset the flags so that we can fade in/out again
                            if (shown) {
                                scrimFadingIn = false
                            } else {
                                scrimFadingOut = false
                            }
                        }
                    })
                } else {
                    // A fade in this direction is already running, so the alpha jumps to the
                    // target instead of starting a second animation.
                    scrimView?.setAlpha(if (shown) 1.0F else 0.0F)
                }
        }
    }

    /**
     * When the collapsing toolbar scrim state changes, call the onScrimVisibilityChangedListener to update
     * anything associated, like menu icons to match scrim visibility state.
     *
     * @param shown Whether or not the scrim is visible
     */
    private fun notifyScrimVisibility(shown: Boolean) {
        // Fires only when the state changes. The flag starts false, so an initial hidden state is
        // never reported.
        if (scrimsShown != shown) {
            // Update the visibility of the menu icons
            onScrimVisibilityChangedListener?.onScrimVisibilityChanged(shown)

            // Update the scrimShown flag
            scrimsShown = shown
        }
    }
}
