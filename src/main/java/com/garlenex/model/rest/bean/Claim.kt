/*
 * A Gson-mapped claim on an offer, with prices and fees held as strings exactly as received, plus
 * two mock builders for tests. One gives a fixed, completed donation claim with random ids. The
 * other copies an offer's id, name and fees into a pending claim.
 */
package com.garlenex.model.rest.bean

import com.google.gson.annotations.SerializedName
import java.util.Random

data class Claim(
        @SerializedName("offer_id")
        val offerId: Int = 0,

        val quantity: Int = 0,

        val id: Int = 0,

        @SerializedName("our_price")
        val ourPrice: String? = null,

        @SerializedName("service_fee")
        val serviceFee: String? = null,

        @SerializedName("agency_fee")
        val agencyFee: String? = null,

        @SerializedName("supplier_fee")
        val supplierFee: String? = null,

        val name: String? = null,
        val status: String? = null
) {
    companion object {
        /**
         * Both ids are drawn from 0 up to Int.MAX_VALUE - 1, so they are never negative. Note that
         * the money fields are fixed strings.
         */
        fun createMockClaim(): Claim = Claim(
                id = Random().nextInt(Int.MAX_VALUE),
                offerId = Random().nextInt(Int.MAX_VALUE),
                quantity = 1,
                ourPrice = "$50.0",
                serviceFee = "0.0",
                agencyFee = "0.0",
                supplierFee = "0.0",
                name = "$50 Charitable Donation",
                status = "completed"
        )

        /**
         * The id falls between 1 and 1000. A null offer gives offerId 0 and leaves the name and
         * all fees null. supplierFee is never set here, so it stays null.
         */
        fun createMockClaim(offer: Offer?, quantity: Int): Claim {
            return Claim(
                    id = (Random().nextInt(1000) + 1),
                    offerId = offer?.id ?: 0,
                    quantity = quantity,
                    name = offer?.name,
                    ourPrice = offer?.ourPrice,
                    serviceFee = offer?.serviceFee,
                    agencyFee = offer?.agencyFee,
                    status = "pending"
            )
        }
    }
}
