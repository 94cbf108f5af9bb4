/*
 * Base for the onboarding pages hosted by OnboardingParentFragment. It reaches the parent and the
 * parent's view model through parentFragment, so both are null when the page is not nested in that
 * parent. On creation it picks slide transitions by orientation and screen width. On view creation
 * it sets up the shared header and the flexbox list, reports pageIndex to the parent's progress,
 * shows the action button and aligns the cards below the parent's logo. Selecting an item starts
 * the parent's heart animation, and subclasses extend that behaviour.
 */
package com.garlenex.ui.onboarding

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.Slide
import com.garlenex.R
import com.garlenex.ui.custom.listener.OnItemClickListener
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.util.isPortrait
import com.garlenex.util.isSw720Dp
import com.google.android.flexbox.FlexboxLayoutManager

abstract class OnboardingChildFragment(
    @LayoutRes layoutId: Int,
) : GoldstarBaseFragment(layoutId), OnItemClickListener {

    abstract val pageIndex: Int

    open fun shouldAnimateEntry(): Boolean {
        return true
    }

    val parentOnboarding: OnboardingParentFragment?
        get() = parentFragment as? OnboardingParentFragment

    val viewModel: OnboardingViewModel?
        get() = parentOnboarding?.viewModelInstance

    open fun getHighlightViews(): List<View> {
        return emptyList()
    }

    private var ready = false
    override val isDismissalAllowed: Boolean
        get() = ready

    override fun onItemClick(view: View?, position: Int) {
        parentOnboarding?.startHeartAnimation()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Slides run in portrait or on screens at least 720dp wide; landscape on smaller screens
        // gets no enter or exit transition.
        if (isPortrait(context) || isSw720Dp(context)) {
            enterTransition = Slide(Gravity.END).apply {
                interpolator = DecelerateInterpolator()
            }
            exitTransition = Slide(Gravity.START).apply {
                interpolator = DecelerateInterpolator()
            }
        } else {
            enterTransition = null
            exitTransition = null
        }
        allowEnterTransitionOverlap = true
        allowReturnTransitionOverlap = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ViewGroup>(R.id.header_container)?.let { header ->
            header.isTransitionGroup = true
            header.transitionName = "header"
        }

        // Flexbox lets the option chips wrap across rows, and with a null itemAnimator,
        // notifyItemChanged redraws rows without a change fade.
        view.findViewById<RecyclerView>(R.id.recyclerView2)?.apply {
            layoutManager = FlexboxLayoutManager(context)
            itemAnimator = null
        }

        parentOnboarding?.animateContent(shouldAnimateEntry())
        parentOnboarding?.setProgress(pageIndex)
        parentOnboarding?.actionButton?.apply {
            visibility = View.VISIBLE
        }

        view.findViewById<View>(R.id.flcards)?.let { element ->
            element.post {
                val layoutParams = element.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.topMargin = parentOnboarding?.logoBottom ?: layoutParams.topMargin
                element.layoutParams = layoutParams
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
