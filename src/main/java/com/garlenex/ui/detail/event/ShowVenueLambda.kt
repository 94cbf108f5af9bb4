package com.garlenex.ui.detail.event

import com.garlenex.model.rest.bean.Venue
import com.garlenex.ui.detail.venue.VenueFragment
import com.garlenex.util.showDialogFragment

class ShowVenueLambda(private val fragment: EventFragment) : (Venue) -> Unit {
    override fun invoke(venue: Venue) {
        showVenue(venue)
    }

    private fun showVenue(venue: Venue) {
        // Shown on the parent fragment manager, not this fragment's child manager.
        fragment.parentFragmentManager.showDialogFragment(fragment.context, VenueFragment.newInstanceForVenue(venue))
    }
}
