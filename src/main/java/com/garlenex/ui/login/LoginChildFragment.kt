/*
 * Base for screens hosted inside LoginParentFragment. It gives each child a login view model
 * shared with that parent, a top-slide-plus-fade enter transition with a fade exit, and
 * showFragment for swapping the next child into the parent's container.
 */
package com.garlenex.ui.login

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.transition.Fade
import androidx.transition.TransitionSet
import com.garlenex.app
import com.garlenex.repository
import com.garlenex.ui.custom.transition.SlightSlideTransition
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.util.commitFragment

abstract class LoginChildFragment(
    @LayoutRes layout: Int
) : GoldstarBaseFragment(layout) {
    /**
     * Scoped to the parent fragment, so every child reads and writes the same instance.
     * requireParentFragment throws if this fragment has no parent.
     */
    protected val loginViewModel: LoginViewModel by viewModels(
        ownerProducer = { requireParentFragment() }
    ) {
        LoginViewModelFactory(app, repository)
    }

    private val containerId = LoginParentFragment.containerId

    private var transitionPending = false

    protected val loginParentFragment: LoginParentFragment?
        get() = parentFragment as? LoginParentFragment

    open fun getTransitionViewIds(): List<Int> = emptyList()

    /**
     * getTransitionViewIds is called during construction, before subclass fields are initialised,
     * so an override must return its ids without reading its own fields.
     */
    init {
        TransitionSet().let { transitionSet ->
            SlightSlideTransition(
                Gravity.TOP).let { transition ->
                getTransitionViewIds().forEach { id ->
                    transition.excludeTarget(id, true)
                }
                enterTransition = transitionSet.addTransition(transition)
                    .addTransition(Fade())
                    .setInterpolator(FastOutSlowInInterpolator())

                exitTransition = Fade()
            }
        }
    }

    protected fun showFragment(fragment: Fragment) {
        parentFragmentManager.commitFragment(fragment, containerId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view as ViewGroup).isTransitionGroup = false
    }

    override val isDismissalAllowed: Boolean
        get() {
            return transitionPending
        }
}
