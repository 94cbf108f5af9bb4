/*
 * Bundles an offer with its inventory, claim and the quantities the user may pick, and derives
 * quantity rules from the inventory's claimQuantities string; parse failures are logged and read
 * as 0 or false.
 */
package com.garlenex.model.data

import com.garlenex.model.rest.bean.Claim
import com.garlenex.model.rest.bean.Inventory
import com.garlenex.model.rest.bean.Offer

data class OfferInfo(
    var inventory: Inventory? = null,
    var offer: Offer? = null,
    var claim: Claim? = null,
    var allowedQuantities: List<Int> = ArrayList(),
    var selectedQuantity: Int = 0
) {

    /**
     * Parses only the first character, so "4-6" gives 4 > 1 and returns true; an empty or
     * non-digit start throws and returns false.
     */
    fun isGroupInventory(): Boolean {
        try {
            return inventory?.claimQuantities?.substring(0, 1)?.toInt() ?: 0 > 1
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        return false
    }

    val quantityAllowed: Int
        get() = allowedQuantities.firstOrNull() ?: 0


    /**
     * Takes the token before the first '-' or ',', so "2-6" gives 2; a null or unparsable value
     * gives 0.
     */
    val maxQuantity: Int
        get() = inventory?.claimQuantities?.split("[-,]".toRegex())?.firstOrNull()?.let {
            return try {
                it.toInt()
            } catch (e: Exception) {
                e.printStackTrace()
                0
            }
        } ?: 0

    /**
     * For example, allowed quantities [1..6] with claimQuantities "6" give 1 < 6, which is true.
     */
    val isLimitedQuantity: Boolean
        get() = quantityAllowed < maxQuantity

    fun claimQuantitiesHasComma() = inventory?.claimQuantities?.contains(",") == true

    fun claimQuantitiesHasDash() = inventory?.claimQuantities?.contains("-") == true

    fun getQuantityMessage() = offer?.allowedQuantitiesMessage

    companion object {
        fun createMockOfferInfo(): OfferInfo {
            return OfferInfo(
                Inventory.createMockInventory(),
                Offer.createMockOffer(6),
                null,
                listOf(1, 2, 3, 4, 5, 6)
            )
        }
    }

}
