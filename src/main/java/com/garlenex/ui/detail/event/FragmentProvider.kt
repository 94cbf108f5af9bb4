/*
 * A function object that returns the Fragment passed in at construction on every call.
 */
package com.garlenex.ui.detail.event

import androidx.fragment.app.Fragment

class FragmentProvider(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
