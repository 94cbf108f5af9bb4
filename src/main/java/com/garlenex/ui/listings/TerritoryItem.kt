package com.garlenex.ui.listings

import com.garlenex.model.rest.bean.PostalCode
import com.garlenex.model.rest.bean.Territory
import com.garlenex.util.isNotNullOrBlank

data class TerritoryItem(
        val postalCode: PostalCode? = null,
        val territory: Territory? = null,
        val header: String? = null,
        val noSuggestions: Boolean = false,
        val textLineOne: String? = territory?.name,
        val textLineTwo: String? = null
):Comparable<TerritoryItem> {

    /**
     * Items with a non-blank textLineTwo sort after items without one. Otherwise they are ordered
     * by textLineOne, with null as "".
     */
    override fun compareTo(other: TerritoryItem):Int {
        return if(textLineTwo.isNotNullOrBlank() && other.textLineTwo.isNullOrBlank()) {
            1
        } else if(other.textLineTwo.isNotNullOrBlank() && textLineTwo.isNullOrBlank()) {
            -1
        } else {
            (textLineOne ?: "").compareTo(other.textLineOne ?: "")
        }
    }

}
