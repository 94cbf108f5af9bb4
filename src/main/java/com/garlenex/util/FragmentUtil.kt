/*
 * FragmentManager helpers that accept a null manager. Back-stack pops are skipped once state is
 * saved. commitFragment builds one transaction per call, with an optional target fragment, shared
 * elements and a back-stack entry named after the fragment class by default; it then replaces or
 * adds the fragment, tagged with that class name. showDialogFragment shows a DialogFragment as a
 * floating dialog when the smallest screen width is at least 720dp, and otherwise commits it
 * through commitFragment as an ordinary fragment in the container.
 */
package com.garlenex.util

import android.content.Context
import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.garlenex.R
import com.garlenex.ui.fragment.GoldstarBaseFragment

/**
 * A null name with POP_BACK_STACK_INCLUSIVE pops every entry. The pop is queued, not run at once.
 */
fun FragmentManager?.clearBackStack() = this?.run { popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE) }

inline fun Fragment.hasChildFragment(@IdRes id: Int) = childFragmentManager.findFragmentById(id) != null

/**
 * Returns false when the manager is null or its state is saved, because popBackStackImmediate
 * throws once state is saved.
 */
fun FragmentManager?.popBackStackImmediately(name: String?, flags: Int) =
    if (this != null && !isStateSaved) popBackStackImmediate(name, flags) else false

fun FragmentManager?.popBackStackSafely(name: String? = null, flags: Int = 0) {
    if(this != null && !isStateSaved) {
        popBackStack(name, flags)
    }
}

fun FragmentManager.showDialogFragment(
    context: Context?,
    fragment: DialogFragment,
    @IdRes containerViewId: Int = R.id.container,
    removeFragment: Boolean = false,
    replace: Boolean = true,
    reorderingAllowed: Boolean = false,
    targetFragment: Fragment? = null,
    requestCode: Int = -1,
    vararg sharedViews: View
) {
    // On this path the dialog commits its own transaction through show, and that transaction is
    // added to the back stack under the class name. removeFragment, replace, reorderingAllowed and
    // sharedViews apply only to the other branch.
    if (context != null && isSw720Dp(context)) {
        targetFragment?.let { fragment.setTargetFragment(it, requestCode) }
        this
            .beginTransaction()
            .addToBackStack(fragment::class.java.name)
            .let {
                fragment.show(it, fragment::class.java.name)
            }
    } else {
        commitFragment(
            fragment,
            containerViewId,
            replace,
            reorderingAllowed = reorderingAllowed,
            removeFragment = removeFragment,
            targetFragment = targetFragment,
            requestCode = requestCode,
            sharedViews = sharedViews.toList()
        )
    }
}

fun FragmentManager?.commitFragment(
        fragment: Fragment,
        @IdRes containerViewId: Int = R.id.container,
        replace: Boolean = true,
        addToBackStack: Boolean = true,
        backStackName: String? = null,
        reorderingAllowed: Boolean = false,
        removeFragment: Boolean = false,
        targetFragment: Fragment? = null,
        requestCode: Int = -1,
        sharedViews: List<View?> = emptyList(),
        allowStateLoss: Boolean = false,
        popToFragment: Boolean = false,
        configureTransaction: (FragmentTransaction.() -> Unit)? = null,
        onCommit: (() -> Unit)? = null
) {
    this?.run {
        targetFragment?.let { fragment.setTargetFragment(it, requestCode) }
        // An earlier entry of the same name is popped first, so the screen is not stacked twice.
        if (popToFragment) popBackStackImmediately(backStackName ?: fragment::class.java.name, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        beginTransaction()
                .apply {
                    // The callback runs after the transaction has been carried out.
                    onCommit?.let { runOnCommit(it) }
                    setReorderingAllowed(reorderingAllowed)
                    for (v in sharedViews.filterNotNull()) addSharedElement(v, v.transitionName)
                    // The open transition is set only for a GoldstarBaseFragment whose
                    // isDismissalAllowed is true.
                    if (fragment is GoldstarBaseFragment && fragment.isDismissalAllowed) setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    if (addToBackStack) addToBackStack(backStackName ?: fragment::class.java.name)
                    if (replace) replace(containerViewId, fragment, fragment::class.java.name)
                    else add(containerViewId, fragment, fragment::class.java.name)
                    if (removeFragment) remove(fragment)
                    // The hook runs last, so it can change anything set above before the commit.
                    configureTransaction?.invoke(this)
                }
                .run { if (allowStateLoss) commitAllowingStateLoss() else commit() }
    }
}
