/*
 * Hosts one child fragment at a time inside a bottom-sheet dialog and swaps it on request. A call
 * to showContentFragment made before the fragment has a host is kept in pendingFragment and
 * replayed in onStart. The first child is added plainly, and later children replace the current
 * one with a shared-element transition; every change goes on the child back stack. The dialog
 * opens fully expanded with no peek height, and cancel and back press are passed to the
 * constructor callbacks.
 */
package com.google.android.material.bottomsheet

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.Fragment
import com.garlenex.R

class SwappableRoundedBottomSheetDialogFragment(
    private var dimBehind: Boolean = true,
    private val cancelOnTouchOutside: Boolean = false,
    private val dragToCloseCallback: () -> Unit = {},
    private val backPressedCallback: (DialogInterface) -> Unit = { }
) : BottomSheetDialogFragment() {

    // Set only once a host exists, so getContentFragment returns null while a request is still
    // pending.
    private var contentFragment: Fragment? = null

    fun getContentFragment(): Fragment? = contentFragment

    override fun getTheme(): Int = R.style.StripeRoundedBottomSheetDialog

    private var pendingFragment: Fragment? = null

    // Changes an existing dialog window at once; before the dialog exists, the show listener in
    // onCreateDialog reads the stored value and can only clear the flag.
    fun setDimBehind(value: Boolean) {
        dimBehind = value
        if (dimBehind) {
            dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        } else {
            dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
    }

    fun showContentFragment(newFragment: Fragment) {
        // childFragmentManager cannot be used without a host, and each early call overwrites
        // pendingFragment, so the last request wins.
        if (host == null) {
            pendingFragment = newFragment
            return
        }
        contentFragment = newFragment
        val hasExistingFragment = childFragmentManager.fragments.isNotEmpty()

        // When a fragment is already shown, swap with a shared-element transition.
        if (!hasExistingFragment) {
            childFragmentManager
                .beginTransaction()
                .add(R.id.fragmentContainerView, newFragment)
                .addToBackStack(newFragment.javaClass.name)
                .commit()
        } else {
            val existingFragment =
                childFragmentManager.fragments[0]
            // requireView throws if the current child has no view; its transitionName becomes the
            // shared-element name.
            val view = existingFragment.requireView()
            childFragmentManager
                .beginTransaction()
                .addSharedElement(view, view.transitionName)
                .setReorderingAllowed(true)
                .apply {
                    newFragment.sharedElementEnterTransition = BottomSheetSharedTransition()
                }
                .replace(R.id.fragmentContainerView, newFragment)
                .addToBackStack(newFragment.javaClass.name)
                .commit()
        }
    }

    override fun onStart() {
        super.onStart()
        // The host exists by onStart, so the replayed call commits at once instead of pending
        // again.
        pendingFragment?.also {
            showContentFragment(it)
            this.pendingFragment = null
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        dragToCloseCallback()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.sheet_fragment, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = object : BottomSheetDialog(requireContext(), theme) {
            // super is not called, so back does not dismiss the dialog by itself;
            // backPressedCallback decides.
            override fun onBackPressed() {
                backPressedCallback(this)
            }
        }

        dialog.setOnShowListener {
            val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet) ?: return@setOnShowListener
            val behavior = BottomSheetBehavior.from(bottomSheet)

            // With no peek height and skipCollapsed, a downward drag hides the sheet instead of
            // resting collapsed, and a hidden sheet cancels the dialog, which reaches
            // dragToCloseCallback through onCancel.
            behavior.peekHeight = 0
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.skipCollapsed = true
            behavior.isHideable = true

            dialog.setCanceledOnTouchOutside(cancelOnTouchOutside)

            if (!dimBehind) {
                dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            }
        }
        return dialog
    }
}
