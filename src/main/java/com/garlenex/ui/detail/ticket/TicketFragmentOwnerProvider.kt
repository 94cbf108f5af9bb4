package com.garlenex.ui.detail.ticket

import androidx.fragment.app.Fragment

/**
 * Return the given fragment as the owner
 */
class TicketFragmentOwnerProvider(private val fragment : Fragment)
    : Function0<Fragment> {
    /**
     * Always returns the fragment given at construction, so the owner never changes.
     */
    override fun invoke(): Fragment = fragment
}
