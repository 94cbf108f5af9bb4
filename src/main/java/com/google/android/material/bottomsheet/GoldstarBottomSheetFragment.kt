/*
 * Provides a bottom sheet fragment whose dismiss() first slides the sheet to the hidden state and
 * only then dismisses. It does this when the dialog is a BottomSheetDialog whose behavior is
 * hideable and whose dismissWithAnimation is set. A BottomSheetCallback waits for STATE_HIDDEN and
 * then calls dismissSheet. In every other case dismiss() falls back to the normal dismissal. The
 * fragment also creates a themed BottomSheetDialog and, outside portrait, expands the sheet once
 * the view is created.
 */
package com.google.android.material.bottomsheet

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.util.isPortrait

abstract class GoldstarBottomSheetFragment(@LayoutRes layoutId: Int): GoldstarBaseFragment(layoutId) {

    final override val isAdjustForKeyboard: Boolean
        get() = animateDismiss

    private inner class BottomSheetDismissCallback : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                onSheetHidden(this@GoldstarBottomSheetFragment)
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
    }

    private var allowStateLoss = false
    private var animateDismiss = false

    override fun dismiss() {
        if (!tryHideSheet(true)) {
            super.dismiss()
        }
    }

    /**
     * The allowStateLoss argument is stored because the actual dismissal happens later, inside the
     * callback, through dismissSheet.
     */
    private fun hideSheet(behavior: BottomSheetBehavior<*>, allowStateLoss: Boolean) {
        //dismissal will be delayed until the sheet hides
        this.allowStateLoss = allowStateLoss
        // If the sheet is already hidden, setting STATE_HIDDEN again would not report a state
        // change, so the callback would never fire. The fragment is therefore dismissed here
        // directly.
        if(behavior.state == BottomSheetBehavior.STATE_HIDDEN) {
            dismissSheet()
            return
        }
        ((dialog)as? BottomSheetDialog)?.removeDefaultCallback()
        behavior.addBottomSheetCallback(BottomSheetDismissCallback())
        behavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    /**
     * Returns true only when a hide was started or finished, which tells dismiss() not to call
     * super.dismiss() as well.
     */
    private fun tryHideSheet(allowStateLoss: Boolean): Boolean {
        dialog.let { dialog ->
            if (dialog is BottomSheetDialog) {
                dialog.behavior.let { behavior ->
                    if (behavior.isHideable && dialog.dismissWithAnimation) {
                        hideSheet(behavior, allowStateLoss)
                        return true
                    }
                }
            }
        }
        return false
    }

    private fun dismissSheet() {
        if (allowStateLoss) {
            super.dismiss()
        } else {
            super.dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // With no context attached, dialog creation is left to the superclass.
        val context = context ?: return super.onCreateDialog(savedInstanceState)
        return BottomSheetDialog(context, defaultTheme)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!isPortrait(view.context)) {
            // The expand is posted to the view's queue, so it runs after onViewCreated returns
            // rather than during it.
            view.post { expandSheet(this)}
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        private fun expandSheet(f: GoldstarBottomSheetFragment) {
            (f.dialog as? BottomSheetDialog)?.behavior?.setState(BottomSheetBehavior.STATE_EXPANDED)
        }

        @JvmStatic
        private fun onSheetHidden(f: GoldstarBottomSheetFragment) {
            f.dismissSheet()
        }
    }
}
