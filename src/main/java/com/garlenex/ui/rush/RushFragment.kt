package com.garlenex.ui.rush

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.app
import com.garlenex.preferences
import com.garlenex.repository
import com.garlenex.ui.checkout.CheckoutParentFragment
import com.garlenex.ui.custom.RushBackgroundView
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.util.commitFragment
import com.garlenex.util.showFragmentErrorAlertWithActivity
import com.google.android.material.bottomsheet.RushInnerFragmentBase
import com.google.android.material.bottomsheet.SwappableRoundedBottomSheetDialogFragment

/**
 * Hosts a rush flow: the activity-scoped RushViewModel drives a full-screen background view and a
 * swappable bottom sheet, whose content changes as the view model emits new action sheets, holds
 * and errors.
 */
class RushFragment @JvmOverloads constructor(
    @LayoutRes layoutId : Int = R.layout.fragment_rush
) : GoldstarBaseFragment(layoutId) {
    companion object {
        /**
         * Stores id and href in the arguments, where the view model factory reads them; a missing
         * id reaches the factory as 0.
         */
        fun newInstance(id : Int, href : String?) = RushFragment().apply {
            arguments = Bundle().apply {
                putInt("id", id)
                putString("href", href)
            }
        }
    }

    private val themeResId = R.style.BaseBottomSheetDialogTheme

    private lateinit var rootFragment: SwappableRoundedBottomSheetDialogFragment
    /**
     * The factory lambda runs only when the activity's store has no RushViewModel yet, so the
     * arguments are read then, and a later fragment in the same activity reuses that instance
     * until the store is cleared.
     */
    private val viewModelDelegate = activityViewModels<RushViewModel>() {
        RushViewModelFactory(
            app, repository, preferences, analytics, arguments?.getInt("id")
                ?: 0, arguments?.getString("href")
        )
    }
    private val viewModel: RushViewModel by viewModelDelegate

    private fun initObservers() {
        // A null background counts as transparent, so the sheet dims what is behind it until a
        // background says otherwise.
        viewModel.background?.observe(viewLifecycleOwner) { background ->
            rootFragment.setDimBehind(background?.transparent ?: true)

            when (background) {
                null -> {
                }
                is RushBackground.Splash -> {
                    requireView().findViewById<RushBackgroundView>(R.id.backgroundView).run {
                        visibility = View.VISIBLE
                        // The view model is told when the image animation ends, so it can move to
                        // its next state only after the transition.
                        animateImageIn { background.onTransitionComplete() }
                    }
                }
                is RushBackground.UnlockConfirmation -> {
                    // The sheet is dismissed before the title animates, so the confirmation title
                    // shows over the background with no sheet on top.
                    rootFragment.dismiss()
                    requireView().findViewById<RushBackgroundView>(R.id.backgroundView).run {
                        animateTitleIn { background.onTransitionComplete() }
                    }
                }
                is RushBackground.Transparent -> {
                    requireView().findViewById<RushBackgroundView>(R.id.backgroundView).run {
                        visibility = View.GONE
                    }
                }
            }
        }
        // Each action sheet variant maps to one inner fragment shown in the same bottom sheet;
        // Close and LearnMore do not swap the sheet's content.
        viewModel.actionSheet?.observe(viewLifecycleOwner) { actionSheet ->
            when (actionSheet) {
                is RushActionSheet.ShareToUnlock ->
                    showInnerFragment(RushUnlockFragment())
                is RushActionSheet.WaitingRoom ->
                    showInnerFragment(
                        RushCountdownFragment.newInstance(
                            actionSheet.initialMilliseconds,
                            actionSheet.displayTitle,
                            actionSheet.displaySubtitle
                        )
                    )
                is RushActionSheet.ShowtimeSelection ->
                    showInnerFragment(
                        RushShowSelectionFragment.newInstance(
                            actionSheet.items.toTypedArray(),
                            actionSheet.eventName,
                            actionSheet.enabled
                        )
                    )
                is RushActionSheet.QuantitySelection ->
                    showInnerFragment(
                        RushQuantitySelectionFragment.newInstance(
                            actionSheet.allowedQuantities,
                            actionSheet.headerString,
                            actionSheet.dismissable,
                            actionSheet.showFooter
                        )
                    )
                is RushActionSheet.Close ->
                    activity?.onBackPressed()
                is RushActionSheet.LearnMore -> {
                    RushLearnMoreFragment.newInstance(actionSheet.textResId)
                        .show3(parentFragmentManager, true)
                }
                null -> {
                }
            }
        }
        viewModel.hold?.observe(viewLifecycleOwner) { hold ->
            if (hold != null) {
                CheckoutParentFragment.newInstance(
                    holdId = hold.id, holdLink = hold.selfLink, isRushCheckout = true
                ).attachToManager(parentFragmentManager)
                // The hold is cleared after checkout is attached, so a new observer of the same
                // LiveData does not open checkout a second time.
                viewModel.clearHold()
            }
        }
        viewModel.error?.observe(viewLifecycleOwner) { error ->
            error?.run {
                // The error's own text is shown, with the unknown-error string passed as the
                // fallback.
                this@RushFragment.showFragmentErrorAlertWithActivity(
                    this, getString(R.string.unknown_error), false
                )
            }
        }
    }


    /**
     * Apply margin to the top of our guideline frame so it plays nice with edge-to-edge.
     */
    private fun applyTopInset(view: View, insets: WindowInsets) : WindowInsets {
        // The guideline starts at the top system inset, for example 63 px below the top edge when
        // the inset is 63, and the insets are returned unchanged.
        requireView().findViewById<RushBackgroundView>(R.id.backgroundView).run {
            setTopGuidelineBegin(insets.systemWindowInsetTop)
        }
        return insets
    }

    private fun showInnerFragment(fragmentBase: RushInnerFragmentBase) {
        // The dialog is shown only on first use, in this fragment's child manager and tagged with
        // its class name; after that only its content is swapped.
        if (!rootFragment.isAdded) {
            rootFragment.show(childFragmentManager, rootFragment.javaClass.name)
        }
        rootFragment.showContentFragment(fragmentBase)
    }

    fun showIfAbsent(fragmentManager : FragmentManager?) {
        when {
            // A null manager does nothing, and the fragment is added only when no fragment in the
            // manager has a tag equal to this class's name.
            fragmentManager == null -> return
            !fragmentManager.fragments.any { it.tag == RushFragment::class.java.name } ->
                fragmentManager.commitFragment(this, replace = false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result is passed on to the fragment now shown in the sheet; if no content fragment
        // is shown, nothing else receives it.
        rootFragment.getContentFragment()?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading viewModel here creates it through the factory, so the event starts loading
        // before the view exists.
        viewModel.loadEvent()
    }

    override fun onDestroy() {
        // Clearing the activity's whole store removes RushViewModel along with every other
        // activity-scoped view model, so the next RushFragment builds a new one.
        activity?.viewModelStore?.clear()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ConstraintLayout>(R.id.root)?.run {
            setOnApplyWindowInsetsListener { view, insets -> applyTopInset(view, insets) }
        }
        // The sheet is rebuilt each time the view is created and must exist before initObservers,
        // whose callbacks use rootFragment.
        rootFragment = SwappableRoundedBottomSheetDialogFragment(
            dragToCloseCallback = { activity?.onBackPressed() },
            backPressedCallback = { if (!viewModel.returnToShowtimes()) { activity?.onBackPressed() } }
        )

        initObservers()
    }

    override val defaultTheme: Int
        get() = themeResId


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
