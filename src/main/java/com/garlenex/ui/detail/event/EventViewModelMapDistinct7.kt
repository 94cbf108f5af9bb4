/*
 * Derives whether a compare-at price is shown for an event, and which text backs it, and writes
 * the result directly into the given MediatorLiveData.
 */
package com.garlenex.ui.detail.event

import androidx.lifecycle.MediatorLiveData
import com.garlenex.model.rest.bean.Event
import com.garlenex.util.isNotNullOrBlank

internal fun updateFullPriceData(liveData: MediatorLiveData<EventFullPriceData?>, event: Event?) {
    // A null event sets the value to null, not to a default EventFullPriceData.
    liveData.value = event?.let {
        // Branch order matters: sold-out or free-offer events never compare prices, and a
        // non-blank valueTag wins before any price check.
        when {
            it.isSoldOut || it.hasFreeOffers -> EventFullPriceData(showCompareAtPrice = false)
            it.valueTag.isNotNullOrBlank -> EventFullPriceData(showCompareAtPrice = true, valueTag = it.valueTag)
            // Equal prices, or the "n/a" marker, hide the comparison; for example, both prices
            // "20" give showCompareAtPrice false.
            it.actualFullPrice == it.actualOurPrice || it.actualFullPrice == "n/a" -> EventFullPriceData(showCompareAtPrice = false)
            it.actualFullPrice.isNotNullOrBlank -> EventFullPriceData(showCompareAtPrice = true, actualFullPrice = it.actualFullPrice)
            else -> EventFullPriceData(showCompareAtPrice = false)
        }
    }
}
