/*
 * Adds the transaction to the back stack with no name, so pressing Back reverses it.
 */
package com.garlenex.ui.detail.event

import androidx.fragment.app.FragmentTransaction

object StartFragmentLambda : (FragmentTransaction) -> Unit {
    override fun invoke(startFragment: FragmentTransaction) {
        startFragment.addToBackStack(null)
    }
}
