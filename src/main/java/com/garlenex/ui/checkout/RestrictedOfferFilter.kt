/*
 * Predicate that keeps offers whose inventory differs from the given offer's and is restricted; a
 * null inventory counts as not restricted.
 */
package com.garlenex.ui.checkout

import com.garlenex.model.data.OfferInfo

internal class RestrictedOfferFilter(private val info: OfferInfo) : (OfferInfo) -> Boolean {
    override fun invoke(offer: OfferInfo): Boolean {
        return offer.inventory != info.inventory && offer.inventory?.isRestricted == true
    }
}
