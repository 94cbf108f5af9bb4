package com.garlenex.ui.detail.event

import com.garlenex.model.rest.bean.Venue
import com.garlenex.ui.detail.venue.VenueFragment

class ShowVenueLambda(private val fragment: EventFragment) : (Venue) -> Unit {
    override fun invoke(venue: Venue) {
        showVenue(venue)
    }

    private fun showVenue(venue: Venue) {
        // Shown on the parent fragment manager, not this fragment's child manager.
        VenueFragment.newInstance(venue).showFilterDialog(fragment.parentFragmentManager)
    }
}
