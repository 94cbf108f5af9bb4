/*
 * Extends the collapsing toolbar so that its scrim state is reported to a listener and a child
 * view fades in and out with the scrim. Both scrim entry points (the animated and the direct
 * setter) first let the superclass change the scrims, then notify the listener, then fade the
 * view. The view is looked up lazily during layout, so fades requested before the first layout are
 * ignored. Two flags record which fade is running so that a repeated request in the same direction
 * does not start another animation.
 */
package com.google.android.material.appbar

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.garlenex.R

class TintedMenuCollapsingToolbarLayout(
    context: Context,
    attrs: AttributeSet?
) : FixedCollapsingToolbarLayout(context, attrs) {
    interface OnScrimVisibilityChangedListener {
        fun onScrimVisibilityChanged(visible: Boolean)
    }

    private var showAnimating = false
    private var hideAnimating = false
    private var animatedView: View? = null
    /**
     * Read from the styled attributes in init and defaulting to white; the collapsed color below
     * defaults to black.
     */
    var expandedToolbarMenuIconColor: Int = 0
    var collapsedToolbarMenuIconColor: Int = 0
    var onScrimVisibilityChangedListener: OnScrimVisibilityChangedListener? = null
        set(value) {
            // Assigning a listener reports the current scrim state to it right away, so it does
            // not have to wait for the next change.
            field = value
            value?.onScrimVisibilityChanged(scrimShown)
        }
    var scrimShown: Boolean = false

    init {
        attrs?.let {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.TintedMenuCollapsingToolbarLayout, 0, 0)
            expandedToolbarMenuIconColor = ta.getColor(1, Color.WHITE)
            collapsedToolbarMenuIconColor =ta.getColor(0, Color.BLACK)
            ta.recycle()
        }
        collapsingTextHelper.setTypefaces(ResourcesCompat.getFont(context, R.font.alieron))
    }

    private fun notifyScrimShown(shown: Boolean) {
        // Calls the listener only when the state changes. The listener runs before scrimShown is
        // updated, so reading scrimShown inside the callback still gives the previous value.
        if(this.scrimShown != shown) {
            onScrimVisibilityChangedListener?.onScrimVisibilityChanged(shown)
            this.scrimShown = shown
        }
    }

    override fun animateScrimsShown(shown: Boolean, animate: Boolean) {
        super.animateScrimsShown(shown, animate)

        notifyScrimShown(shown)
        animateViewAlpha(shown, animate)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Stays null until a layout pass finds R.id.play_logo. If no such view exists, the lookup
        // is retried on every layout.
        if(animatedView == null) {
            animatedView = findViewById(R.id.play_logo)
        }
    }

    fun animateViewAlpha(shown: Boolean, animate: Boolean) {
        val animatedView = animatedView ?: return
        // Without animation, any running fade is cancelled and the alpha jumps to 0 or 1.
        if(!animate) {
            animatedView.animate().cancel()
            animatedView.alpha = if(!shown) 0F else 1F
            return
        }

        //If we're animating in or out already don't animate again.
        if(shown && showAnimating || (!shown && hideAnimating)) {
            animatedView.alpha = if(!shown) 0F else 1F
            return
        }

        animatedView.animate().alpha(if(!shown) 0F else 1F).setListener(object: AnimatorListenerAdapter() {
            override fun onAnimationCancel(animation: Animator) {
                // A cancel clears both flags, so the next request in either direction starts a
                // fresh fade.
                showAnimating = false
                hideAnimating = false
            }

            override fun onAnimationEnd(animation: Animator) {
                if(shown) {
                    showAnimating = false
                }
                else {
                    hideAnimating = false
                }
            }

            override fun onAnimationStart(animation: Animator) {
                // The flags are set on start rather than when the fade is requested, so a call
                // made before the animator starts is not treated as a duplicate.
                showAnimating = shown
                hideAnimating = !shown
            }
        })
    }

    override fun setScrimsShown(shown: Boolean) {
        super.setScrimsShown(shown)
        notifyScrimShown(shown)
        // Unlike animateScrimsShown, this entry point always fades the view.
        animateViewAlpha(shown, true)
    }

}
