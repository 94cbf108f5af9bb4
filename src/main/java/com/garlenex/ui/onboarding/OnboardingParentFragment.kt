/*
 * Runs a multi-step onboarding flow inside a child fragment container. Around it sit a bottom bar
 * with back and next buttons, a dot progress indicator and a short-lived message card. advance()
 * picks the next step from the type of the current child: start, days, categories, venues,
 * notifications, then a userless signup step only for guests. After the last step, endOnboarding
 * marks the account onboarded, reports a result to the target fragment and pops this fragment.
 * Each change to the child back stack calls refreshNavigation, which decides whether system back
 * ends onboarding and whether the close button shows. Child steps call back in through
 * setProgress, showMessage, animateContent, openLogin and the accessor properties at the end.
 */
package com.garlenex.ui.onboarding

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.TimeInterpolator
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.interpolator.view.animation.FastOutLinearInInterpolator
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import androidx.transition.SidePropagation
import androidx.transition.Slide
import androidx.transition.TransitionManager

import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.preferences
import com.garlenex.repository
import com.garlenex.ui.custom.DotProgressIndicator
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.ui.login.LoginParentFragment
import com.garlenex.util.applyBottomInsets
import com.garlenex.util.applyTopInsets
import com.garlenex.util.commitFragment
import com.garlenex.util.dpToPx
import com.garlenex.util.hasChildFragment
import com.garlenex.util.isSw600Dp
import com.garlenex.util.popBackStackSafely
import com.garlenex.util.showDialogFragment
import com.garlenex.util.tintCompoundDrawables
import com.google.android.material.card.MaterialCardView

import kotlinx.coroutines.launch

class OnboardingParentFragment : GoldstarBaseFragment(R.layout.fragment_onboarding), FragmentManager.OnBackStackChangedListener {

    companion object {
        /**
         * Request code given to the login dialog through setTargetFragment. The result comes back
         * to onActivityResult, which forwards it to every child step.
         */
        private val loginRequestCode = 1

        fun getRequestCode() = loginRequestCode
    }

    private var backEnabled = false;

    /**
     * refreshNavigation enables this callback only while the start step, or no step, is shown.
     * There, system back counts as skipping and closes onboarding with a canceled result. On later
     * steps the callback is disabled, so back pops the child back stack instead.
     */
    override val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            analytics.trackCheckoutEvent(Analytics.userSkippedOnboardingEvent)
            endOnboarding(false)
        }
    }

    override val isLightStatusBar: Boolean get() = backEnabled
    override val isDismissalAllowed: Boolean get() = fullScreen

    /**
     * The factory receives the repository. isGuest decides whether the userless signup step is
     * added and whether the guest preference is saved at start.
     */
    private val viewModel by viewModels<OnboardingViewModel> {
        OnboardingViewModelFactory(repository)
    }

    /**
     * Bottom system-window inset in pixels, captured by onApplyBottomInsets. When the bar is
     * hidden it is added to the bar height, so the bar slides clear of the navigation area. It
     * stays 0 until insets are first dispatched.
     */
    private var bottomInset = 0f

    init {
        // Default transitions
        returnTransition = Slide().apply { this.interpolator = FastOutSlowInInterpolator() }
        // The exit transition is the same Slide instance as the return transition.
        exitTransition = returnTransition
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Screens narrower than sw600dp are locked to portrait while this fragment exists.
        // onDestroy releases the lock with the same width check.
        if (!isSw600Dp(context)) {
            activity?.requestedOrientation  = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        if (!isSw600Dp(context)) {
            activity?.requestedOrientation  = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onViewCreated, so a recreated view does not leave a
        // second listener attached to the child manager.
        childFragmentManager.removeOnBackStackChangedListener(this)
    }

    override fun onResume() {
        super.onResume()
        analytics.trackScreenView(activity, Analytics.onboardingWelcomeScreen)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        childFragmentManager.addOnBackStackChangedListener(this)

        // Add padding to the bottom for navigation chrome
        view.setOnApplyWindowInsetsListener { _, insets -> onApplyBottomInsets(view, insets) }
        view.findViewById<RelativeLayout>(R.id.bottomBar)?.applyBottomInsets()
        // The message card is kept 72dp above the bottom inset, applied as a margin rather than
        // padding.
        view.findViewById<MaterialCardView>(R.id.messageCard)?.applyBottomInsets(dpToPx(72), useMargin = true)

        // Adjust the top inset
        view.findViewById<ImageView>(R.id.closeButton)?.setOnApplyWindowInsetsListener { v, insets -> applyTopInset(v, insets) }
        view.findViewById<ImageView>(R.id.closeButton)?.applyTopInsets(dpToPx(16), true)

        // Close button
        view.findViewById<ImageView>(R.id.closeButton)?.setOnClickListener { onCloseClick(view) }

        // Back Button
        view.findViewById<TextView?>(R.id.backButton)?.setOnClickListener { onBackClick(view) }

        // Action Button
        view.findViewById<TextView?>(R.id.nextButton)?.setOnClickListener { onNextClick(view) }

        // Adjust if any of the buttons have drawables on them.
        // These need to be tinted white
        view.findViewById<TextView?>(R.id.backButton)?.tintCompoundDrawables(Color.WHITE)
        view.findViewById<TextView?>(R.id.nextButton)?.tintCompoundDrawables(Color.WHITE)

        // Progress Indicator
        view.findViewById<DotProgressIndicator?>(R.id.progressIndicator)?.setChildrenVisibility(View.GONE)

        // Set up fragment
        if (!hasChildFragment(R.id.container)) {
            // Only runs when the container is empty, i.e. not when the child was restored after
            // recreation. The start step is committed without a back stack entry, so back on that
            // step reaches backPressedCallback.
            val fragment = OnboardingStartFragment()
            if (viewModel.isGuest) {
                preferences.setSawUserlessOnboarding(true)
            }
            childFragmentManager.commitFragment(fragment, addToBackStack = false)
        }

        // Update the UI
        refreshNavigation()
    }

    private fun onApplyBottomInsets(view: View, insets: WindowInsets): WindowInsets {
        // Only records the inset and returns the insets unchanged. animateContentPosition reads
        // the value later.
        bottomInset = insets.systemWindowInsetBottom.toFloat()
        return insets
    }

    private fun applyTopInset(view: View, insets: WindowInsets): WindowInsets {
        (view.layoutParams as ViewGroup.MarginLayoutParams).let {
            // Replaces the top margin with the raw top inset. The cast requires the button to sit
            // in a parent with margin layout params.
            it.topMargin = insets.systemWindowInsetTop
            view.layoutParams = it
        }
        return insets
    }

    private fun onCloseClick(view: View) {
        endOnboarding(false)
    }

    private fun onBackClick(view: View) {
        // Goes through the activity's back dispatcher. A child back stack entry is popped, or, on
        // the start step, the callback ends onboarding.
        activity?.onBackPressed()
    }

    private fun onNextClick(view: View) {
        advance()
    }

    fun animateContent(show: Boolean) {
        // Posted so the bar has been measured before its height is used as the hide offset.
        view?.findViewById<RelativeLayout?>(R.id.bottomBar)?.post { animateContentPosition(show) }
    }

    private fun animateContentPosition(show: Boolean) {
        // Animate the contents
        view?.findViewById<RelativeLayout?>(R.id.bottomBar)?.animate()?.apply {
            // Hiding moves the bar down by its height plus bottomInset. For example, a 150px bar
            // with a 63px inset ends at translationY 213.
            translationY(if (show) 0f
            else requireView().findViewById<RelativeLayout>(R.id.bottomBar).height + bottomInset)
            setInterpolator( if (show) LinearOutSlowInInterpolator() as TimeInterpolator
            else FastOutLinearInInterpolator())
            setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Sets the target translation again when the animation ends, so the bar rests
                    // exactly at the end value.
                    view?.findViewById<RelativeLayout?>(R.id.bottomBar)?.translationY = if (show) 0f
                    else requireView().findViewById<RelativeLayout>(R.id.bottomBar).height + bottomInset
                    // The dots are hidden only after the bar has finished sliding away.
                    if (!show) {
                        view?.findViewById<DotProgressIndicator?>(R.id.progressIndicator)?.setChildrenVisibility(View.GONE)
                    }
                }
            })
        }
        if (show) {
            view?.findViewById<DotProgressIndicator?>(R.id.progressIndicator)?.let {
                // The dots slide up from the bottom with a strong overshoot. SidePropagation
                // toward END at speed 3 staggers them one after another. beginDelayedTransition
                // must run before the visibility change so that the change is animated.
                val t = Slide(Gravity.BOTTOM).apply {
                    interpolator = OvershootInterpolator(4f)
                    propagation = SidePropagation().apply {
                        setSide(Gravity.END)
                        setPropagationSpeed(3f)
                    }
                }
                TransitionManager.beginDelayedTransition(it, t)
                view?.findViewById<DotProgressIndicator?>(R.id.progressIndicator)?.setChildrenVisibility(View.VISIBLE)
            }
        }
    }

    private fun showCard() {
        view?.findViewById<MaterialCardView?>(R.id.messageCard)?.apply {
            // Cancels any running hide first, then makes the card visible and places it
            // transparent and 100dp below its rest position.
            this.animate()?.cancel()
            visibility = View.VISIBLE
            alpha = 0f
            translationY = dpToPx(100).toFloat()

            // Animate the card in, then hide it again after a delay
            view?.findViewById<MaterialCardView?>(R.id.messageCard)?.animate()?.apply {
                alpha(1f)
                translationY(0f)
                startDelay = 0L
                interpolator = FastOutSlowInInterpolator()
                setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // When the fade-in ends, the hide is queued with keepOpen true, so the
                        // card stays up for about 3 seconds.
                        hideCard(true)
                    }
                })
            }
        }
    }

    private fun hideCard(keepOpen: Boolean) {
        // Animate the card out
        view?.findViewById<MaterialCardView?>(R.id.messageCard)?.animate()?.apply {
            alpha(0f)
            translationY(dpToPx(100).toFloat())
            interpolator = FastOutSlowInInterpolator()
            // keepOpen true waits 3000ms before hiding. false hides at once, as refreshNavigation
            // and advance do when the step changes.
            startDelay = if (keepOpen) 3000L else 0L
            setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The card is made GONE only after it has faded out.
                    view?.findViewById<MaterialCardView?>(R.id.messageCard)?.visibility = View.GONE
                }
            })
        }
    }

    fun openLogin() {
        val loginFragment = LoginParentFragment.newInstance()
        // The login result returns to this fragment's onActivityResult under loginRequestCode.
        loginFragment.setTargetFragment(this, loginRequestCode)
        parentFragmentManager.showDialogFragment(
                activity,
                loginFragment)
    }

    fun showMessage(message: CharSequence?) {
        // A null message changes nothing. Otherwise the card gets a white background and gold text
        // before it animates in.
        if (message != null) {
            view?.findViewById<MaterialCardView?>(R.id.messageCard)?.let {
                it.setCardBackgroundColor(it.context.getColor(R.color.primaryWhite)) }
            view?.findViewById<TextView?>(R.id.messageText)?.let {
                it.setTextColor(it.context.getColor(R.color.textGold)) }
            view?.findViewById<TextView?>(R.id.messageText)?.text = message
            showCard()
        }
    }

    fun setProgress(progress: Int) {
        // The checked index is clamped to the last dot. With 5 dots, progress 7 checks index 4.
        view?.findViewById<DotProgressIndicator?>(R.id.progressIndicator)?.setCheckedIndex(Math.min(progress, requireView().findViewById<DotProgressIndicator>(R.id.progressIndicator).count - 1))
        // The button reads finish only when progress equals the last index exactly. With 5 dots,
        // progress 4 shows finish and any other value shows the next label.
        if (progress == requireView().findViewById<DotProgressIndicator>(R.id.progressIndicator).count - 1)
            view?.findViewById<TextView?>(R.id.nextButton)?.setText(R.string.finish)
        else view?.findViewById<TextView?>(R.id.nextButton)?.setText(R.string.next_onboarding)
    }

    private var fullScreen = false

    override fun onBackStackChanged() {
        refreshNavigation()
    }

    fun refreshNavigation() {
        // Back ends onboarding only on the start step or when no step is shown, matching
        // backPressedCallback.
        backPressedCallback.isEnabled = currentChildFragment is OnboardingStartFragment || currentChildFragment == null
        hideCard(false)
        // The close button is always hidden on sw600dp screens and on the start step.
        view?.findViewById<ImageView?>(R.id.closeButton)?.visibility = if (isSw600Dp(context)
                || currentChildFragment is OnboardingStartFragment
                || currentChildFragment == null) View.GONE else View.VISIBLE
    }

    fun advance() {
        hideCard(false)
        // Maps the current step to the next one. On the final step it reports completion and
        // returns null, so nothing further is committed. An unrecognised child also yields null
        // and does nothing.
        val fragment: OnboardingChildFragment? = when(currentChildFragment) {
            is OnboardingStartFragment -> {
                OnboardingDaysFragment()
            }
            is OnboardingDaysFragment -> {
                OnboardingCategoriesFragment()
            }
            is OnboardingCategoriesFragment -> {
                OnboardingVenuesFragment()
            }
            is OnboardingVenuesFragment -> {
                OnboardingNotificationsFragment()
            }
            is OnboardingNotificationsFragment -> {
                // Guests get the extra signup step after notifications. Signed-in users finish
                // here.
                if (viewModel.isGuest) {
                    OnboardingUserlessSignupFragment()
                } else {
                    analytics.trackCheckoutEvent(Analytics.userCompletedOnboardingEvent)
                    endOnboarding(true)
                    null
                }
            }
            is OnboardingUserlessSignupFragment -> {
                analytics.trackCheckoutEvent(Analytics.userCompletedOnboardingEvent)
                endOnboarding(true)
                null
            }
            else -> {
                null
            }
        }

        fragment?.let {
            showChildFragment(it)
        }
    }

    fun showChildFragment(childFragment: Fragment) {
        // The outgoing step's highlight views are passed as shared views for the transition. If
        // the current child is not an OnboardingChildFragment, an empty list is passed.
        childFragmentManager.commitFragment(
                fragment = childFragment,
                R.id.container,
                sharedViews =  (currentChildFragment as? OnboardingChildFragment)?.getHighlightViews()?.toList() ?: emptyList())
    }

    fun startHeartAnimation() {
        // When the view is gone, null is passed to the helper.
        OnboardingHeartAnimationHelper.animateHearts(view?.findViewById<FrameLayout>(R.id.heartsContainer))
    }

    fun endOnboarding(completed: Boolean)  {
        // Mark the account as onboarded in the background, ignoring failures
        launch {
            try {
                repository.setAccountOnboarded()
            } catch (e: Throwable) {}
        }
        // RESULT_OK only when completed is true, as advance passes. The close button and back
        // callback send RESULT_CANCELED. No data Intent is sent.
        targetFragment?.onActivityResult(targetRequestCode,
                if (completed) Activity.RESULT_OK else Activity.RESULT_CANCELED, null)
        parentFragmentManager.popBackStackSafely()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards results, such as the login dialog's, to every child step.
        childFragmentManager.fragments.forEach {
            it.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The step currently in the container. advance and refreshNavigation branch on its type.
     */
    val currentChildFragment: Fragment? get() =
            childFragmentManager.findFragmentById(R.id.container)

    val actionButton: TextView? get() =
        view?.findViewById(R.id.nextButton)

    /**
     * The vertical offset below the close button: its top margin plus its height plus 16dp. For
     * example, a margin of 63, a height of 48 and 16dp at density 2.625 (42px) give 153. Missing
     * views contribute 0.
     */
    val logoBottom: Int get() =
        ((view?.findViewById<ImageView>(R.id.closeButton)?.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) +
            (view?.findViewById<ImageView>(R.id.closeButton)?.height ?: 0) + dpToPx(16)

    val viewModelInstance: OnboardingViewModel get() =
        viewModel
}
