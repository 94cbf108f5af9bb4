/*
 * Loads one venue in viewModelScope. The result is published through the venue LiveData, or the
 * failure through error. A positive id selects the id lookup with the link as slug. Otherwise the
 * lookup goes by link, and both results end up in the same LiveData.
 */
package com.garlenex.ui.detail.venue

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.garlenex.model.rest.bean.Venue
import com.garlenex.repository.Repository
import com.garlenex.ui.GoldstarViewModel
import com.garlenex.util.ignoreValues
import com.garlenex.util.logError
import kotlinx.coroutines.launch

class VenueViewModel internal constructor (
    private val repository: Repository,
    private val venueId: Int = 0,
    private val selfLink: String? = null
): GoldstarViewModel() {
    /** Result of loading a venue */
    val venue = MutableLiveData<Venue>()
    /**
     * This is set only when a load fails while no venue is held.
     */
    val error = MutableLiveData<Throwable>()

    // Public methods

    /** Load the venue */
    fun loadVenue() {
        // Launch coroutine in viewModel scope
        viewModelScope.launch {
            try {
                ignoreValues("Getting venue $venueId, or $selfLink")
                // For example, an id of 0 from link-only arguments takes the getVenueByLink
                // branch.
                if (venueId > 0) {
                    venue.value = repository.getVenue(venueId, slug = selfLink)
                } else {
                    venue.value = repository.getVenueByLink(venueLink = selfLink)
                }
            } catch (t: Throwable) {
                logError("Error getting venue", t)
                // A failure on a repeat load keeps the earlier venue and leaves error unchanged.
                if (venue.value == null) {
                    error.value = t
                }
            }
        }
    }
}
