/*
 * Holds a receipt deserialized with Gson, mapping snake_case JSON keys to totals, a raw creation
 * timestamp and embedded debits, credits, card, line items and loyalty rewards. The timestamp
 * stays private as text and is parsed into a Date only when read; the companion builds randomized
 * instances for mocks.
 */
package com.garlenex.model.rest.bean

import com.garlenex.model.rest.Embedded
import com.garlenex.model.rest.Resource
import com.garlenex.util.DateUtil
import com.garlenex.util.randomInt
import com.garlenex.util.randomUuid
import com.google.gson.annotations.SerializedName
import java.util.Date

@Resource
data class Receipt(
    @SerializedName("created_at") private var createdAt: String? = null,
    @SerializedName("total_charged") val totalCharged: Charge? = null,
    @SerializedName("total_credit") val totalCredit: Charge? = null,

    @Embedded var debits: List<Charge> = ArrayList(),
    @Embedded var credits: List<Charge> = ArrayList(),
    @Embedded @SerializedName("credit_card") var creditCard: CreditCard? = null,
    @Embedded @SerializedName("line_items") var lineItems: List<LineItem> = ArrayList(),
    @Embedded @SerializedName("loyalty_rewards") var loyaltyRewards: List<Charge> = ArrayList()
) {
    /**
     * Returns a Date object representing the created date, or if created at is not set, null.
     */
    val createdAtDate: Date?
        get() = createdAt?.let {
            try {
                // Parses again on every read, with nothing cached; any Throwable, such as a format
                // mismatch, yields null, so bad text and an unset timestamp look the same to
                // callers.
                DateUtil.instance.isoMillisFormat().parse(it)
            } catch (t: Throwable) {
                null
            }
        }

    companion object {
        private fun randomListOfCharges() = listOf(
            Charge(randomUuid(), randomUuid()),
            Charge(randomUuid(), randomUuid()),
            Charge(randomUuid(), randomUuid())
        )

        /**
         * Leaves createdAt, both totals and loyaltyRewards at their defaults, so a mock's
         * createdAtDate is null and it carries exactly one line item.
         */
        fun createMockReceipt() = Receipt(
            debits = randomListOfCharges(),
            credits = randomListOfCharges(),
            creditCard = CreditCard.createMockCreditCard(),
            lineItems = listOf(
                LineItem(
                    randomInt(),
                    randomUuid(),
                    randomListOfCharges()
                )
            )
        )
    }
}
