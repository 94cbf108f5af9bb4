/*
 * Models an inventory entry read from JSON under Gson field names, deriving a purchase limit and a
 * restricted-checkout flag from its fields. A companion factory builds randomized sample instances
 * with generated offers.
 */
package com.garlenex.model.rest.bean

import com.garlenex.model.rest.Embedded
import com.garlenex.model.rest.Resource
import com.google.gson.annotations.SerializedName
import java.util.Random
import kotlin.math.min

@Resource
data class Inventory(
    var id: Int = 0,
    @SerializedName("claim_quantities")
    var claimQuantities: String? = null,
    @SerializedName("seating_style")
    var seatingStyle: String? = null,
    @SerializedName("seatingchart_section_ids")
    var seatingChartSectionIds: List<String> = arrayListOf(),
    @SerializedName("maximum_quantity")
    var maximumQuantity: Int = 0,
    @SerializedName("quantity_available")
    var quantityAvailable: Int = 0,
    @SerializedName("checkout_combination")
    var checkoutCombination: String? = null,
    @Embedded
    @SerializedName("offers_displayed")
    var offersDisplayed: List<Offer> = arrayListOf()
) {
    /**
     * Takes the smaller of the two counts, so a maximum of 4 with 70 available gives 4.
     */
    val inventoryLimit get() = min(maximumQuantity, quantityAvailable)
    val isRestricted get() = checkoutCombination == "restricted"

    companion object {
        fun createMockInventory(): Inventory {
            val random = Random()
            // nextInt(6) yields 0 to 5, so quantity falls in 4 to 9 and claimQuantities reads like
            // "1-7".
            val quantity = random.nextInt(6) + 4
            val id = random.nextInt(1000000) + 1
            val maxQuantity = random.nextInt(10)
            val claimQuantities = "1-$quantity"
            val offers = mutableListOf<Offer>()
            val offerTimes = random.nextInt(2) + 1

            // The range is inclusive, so an offerTimes of 1 or 2 adds two or three offers.
            for (i in 0..offerTimes) {
                offers.add(Offer.createMockOffer(quantity))
            }

            return Inventory(
                id = id,
                claimQuantities = claimQuantities,
                maximumQuantity = maxQuantity,
                quantityAvailable = 70,
                offersDisplayed = offers
            )
        }
    }

}
