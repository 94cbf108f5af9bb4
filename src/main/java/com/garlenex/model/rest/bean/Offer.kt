/*
 * Holds one offer's sale flags, prices as preformatted strings and quantity limits, with Gson
 * mapping the snake_case JSON keys, some ending in "?", onto the fields. Two secondary
 * constructors build partial offers from a GraphQL OfferResult or from an id and two flags,
 * leaving every other field at its default. isSoldOut folds four flags into one answer, and
 * createMockOffer produces random sample data.
 */
package com.garlenex.model.rest.bean

import com.garlenex.graphql.fragment.OfferResult
import com.google.gson.annotations.SerializedName
import java.util.Random

data class Offer (
        var id: Int = 0,
        @SerializedName("displayed?") var displayed: Boolean = false,
        @SerializedName("available_for_sale?") var availableForSale: Boolean = false,
        @SerializedName("time_and_name") var timeAndName: String? = null,
        @SerializedName("full_price") var fullPrice: String? = null,
        @SerializedName("our_price") var ourPrice: String? = null,
        @SerializedName("service_fee") var serviceFee: String? = null,
        @SerializedName("agency_fee") var agencyFee: String? = null,
        @SerializedName("supplier_fee") var supplierFee: String? = null,
        @SerializedName("supplier_fee_label") var supplierFeeLabel: String? = null,
        @SerializedName("claim_limit") var claimLimit: Int = 0,
        @SerializedName("today_only") var todayOnly: Boolean = false,
        @SerializedName("allowed_quantities") var allowedQuantities: List<Int> = ArrayList(),
        @SerializedName("allowed_quantities_message") var allowedQuantitiesMessage: String? = null,
        @SerializedName("claim_limit_reached") var claimLimitReached: Boolean = false,
        @SerializedName("pending_sell_out?") var pendingSellOut: Boolean = false,
        @SerializedName("sold_out?") var soldOut: Boolean = false,
        @SerializedName("quantity_limited") var quantityLimited: Int = 0,
        @SerializedName("value_tag") var valueTag: String? = null,
        var name: String? = null
) {
    /**
     * Only id, name and allowed quantities are copied; a null id becomes 0 and null quantities an
     * empty list, while availableForSale stays false, so isSoldOut returns true for these offers.
     */
    constructor(result: OfferResult) : this(
            id = result.id ?: 0,
            name = result.name,
            allowedQuantities = result.allowedQuantities ?: emptyList()
    )

    /**
     * Every argument is positional, so reordering the primary constructor's parameters would shift
     * these values into the wrong fields.
     */
    constructor(id: Int, displayed: Boolean, availableForSale: Boolean) : this(
            id, displayed, availableForSale, null, null, null, null, null, null, null, 0, false,
            emptyList(), null, false, false, false, 0, null, null
    )

    /**
     * True if any one flag blocks sale, e.g. an available offer with pendingSellOut set still
     * counts as sold out.
     */
    fun isSoldOut() = !availableForSale || claimLimitReached || pendingSellOut || soldOut

    companion object {
        fun createMockOffer(index: Int): Offer {
            val random = Random()
            // Gives a whole-number price from 2 to 31 inclusive.
            val price = random.nextInt(30) + 2
            // Prices use String.format without an explicit locale, so the decimal separator
            // follows the default locale; ourPrice halves with integer division first, so price 7
            // gives "3.00".
            return Offer(
                    allowedQuantities = (0 until index).map {it + 1}, // Create mock list of 1 ... index
                    id = random.nextInt(1000000) + 1,
                    displayed = true,
                    availableForSale = true,
                    timeAndName = "General Admission",
                    fullPrice = String.format("%.02f", price.toFloat()),
                    ourPrice = String.format("%.02f", (price / 2).toFloat()),
                    serviceFee = String.format("%.02f", random.nextInt(5).toFloat()), // $0 - $4 fee
                    agencyFee = String.format("%.02f", random.nextInt(2).toFloat()), // $0 - $1 fee
                    supplierFee = String.format("%.02f", random.nextInt(2).toFloat()), // $0 - $1 fee
                    name = "General Admission"
            )
        }
    }
}
