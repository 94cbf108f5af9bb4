/*
 * Function object that maps a map entry to its OfferInfo value and drops the Int key.
 */
package com.garlenex.ui.checkout

import com.garlenex.model.data.OfferInfo

internal object OfferInfoSelector: (MutableMap.MutableEntry<Int, OfferInfo>) -> OfferInfo {
    override fun invoke(entry: MutableMap.MutableEntry<Int, OfferInfo>): OfferInfo {
        return entry.value
    }
}
