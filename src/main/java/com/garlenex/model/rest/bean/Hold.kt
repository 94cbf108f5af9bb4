/*
 * Hold models a held order resource read through Gson field names, with embedded event, show,
 * inventories and claims plus a HAL self link. isExpired compares expiresAt with the current time,
 * merge folds a newer copy of the same hold into this instance, and createMockHold builds a
 * randomized sample hold, optionally seeded from an OfferInfo.
 */
package com.garlenex.model.rest.bean

import com.garlenex.model.data.OfferInfo
import com.garlenex.model.rest.Embedded
import com.garlenex.model.rest.Link
import com.garlenex.model.rest.Resource
import com.garlenex.model.rest.hal.HALLink
import com.garlenex.util.DateUtil
import com.google.gson.annotations.SerializedName
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Random
import java.util.concurrent.TimeUnit

@Resource
data class Hold(
        @SerializedName("fulfillment_method")
        var fulfillmentMethod: String? = null,
        @SerializedName("expires_at")
        var expiresAt: String? = null,
        @SerializedName("created_at")
        var createdAt: String? = null,
        @SerializedName("updated_at")
        var updatedAt: String? = null,
        @SerializedName("checkout_note")
        var checkoutNote: String? = null,
        var kind: String? = null,
        @SerializedName("expiry_notice_sent")
        var expiryNoticeSent: Boolean = false,
        @SerializedName("show_id")
        var showId: Int = 0,
        @SerializedName("user_id")
        var userId: Int = 0,
        var quantity: Int = 0,
        var duration: Int = 0,
        var id: Int = 0,
        @SerializedName("payment_intent_client_secret")
        var paymentIntentClientSecret: String? = null,
        @SerializedName("stripe_account")
        var stripeAccount: String? = null,

        @SerializedName("purchase_agreement_as_html")
        var purchaseAgreementAsHtml: String? = null,
        @SerializedName("purchase_agreement_as_text")
        var purchaseAgreementAsText: String? = null,


        @field:Embedded
        var event: Event? = null,
        @field:Embedded
        var show: Show? = null,
        @field:Embedded
        var inventories: List<Inventory> = emptyList(),
        @field:Embedded
        var claims: List<Claim> = ArrayList(),

        @field:Link
        var self: HALLink? = null
) {
    //region Properties
    val isExpired: Boolean
        get() {
            // The millisecond ISO format is tried first; any exception, including one from a value
            // with no milliseconds, falls through to the plain date-time format below.
            try {
                return DateUtil.instance.isoMillisFormat().parse(expiresAt).time < Date().time
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                return DateUtil.instance.isoDateTimeFormat().parse(expiresAt).time < Date().time
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // When neither format can parse expiresAt, the hold is reported as expired.
            return true
        }

    val selfLink: String?
        get() = self?.href

    /**
     * Only the exact lowercase string "lottery" counts; any other kind, or null, is false.
     */
    val isLottery: Boolean
        get() = kind == "lottery"
    //endregion

    //region Functions
    fun merge(incoming: Hold?) {
        // A null incoming hold or one with a different id leaves this hold untouched; expiresAt,
        // the timestamps and the payment fields are never merged.
        incoming?.let { that ->
            if(that.id == this.id) {
                that.fulfillmentMethod?.let { this.fulfillmentMethod = it }

                that.checkoutNote?.let { this.checkoutNote = it }

                that.kind?.let { this.kind = it }

                // Zero is the default id, so only a positive incoming showId or userId replaces
                // the current one.
                if(that.showId > 0) {
                    this.showId = that.showId
                }

                if(that.userId > 0) {
                    this.userId = that.userId
                }
                // Quantity is copied unconditionally, so an incoming 0 overwrites a real quantity.
                this.quantity = that.quantity

                that.event?.let { this.event = it }
                that.show?.let { this.show = that.show }

                // Inventories are always replaced, even by an empty list, whereas claims below are
                // kept when the incoming list is empty.
                this.inventories = that.inventories

                if(that.claims.isNotEmpty()) {
                    this.claims = that.claims
                }
            }
        }
    }
    //endregion
    companion object {
        fun createMockHold(info: OfferInfo? = null): Hold {
            val random = Random()
            // Each random id lies in 1..1000, so it is always positive and will pass the checks in
            // merge.
            val id = random.nextInt(1000) + 1
            val showId = random.nextInt(1000) + 1
            val userId = random.nextInt(1000) + 1
            val dateFormat = DateUtil.instance.isoDateTimeFormat()
            val cal = Calendar.getInstance()
            // Expiry is set seven days ahead, so a fresh mock hold reports isExpired as false.
            cal.timeInMillis = cal.timeInMillis + TimeUnit.DAYS.toMillis(7)
            val expiresAt = dateFormat.format(cal.time)
            // nextInt(max) + 1 yields 1..max; with no OfferInfo, max is 4, giving a quantity from
            // 1 to 4.
            val maxQuantity = info?.allowedQuantities?.firstOrNull() ?: 4
            val quantity = random.nextInt(maxQuantity) + 1

            // Create Hold with one Inventory and, if a quantity is selected, one Claim.

            val inventories = listOf(
                    info?.inventory ?: Inventory.createMockInventory()
            )

            // A claim is added only when selectedQuantity is above zero; a null info or null
            // selection falls back to 0 and gives an empty list.
            val claims = if(info?.selectedQuantity ?: 0 > 0) listOf(
                    Claim.createMockClaim( info?.offer, info?.selectedQuantity ?: 0)
            ) else ArrayList()

            // The two positional arguments fill fulfillmentMethod and expiresAt in constructor
            // order.
            return Hold(
                    "willcall",
                    expiresAt,
                    inventories = inventories,
                    claims= claims,
                    quantity = quantity,
                    expiryNoticeSent = true,
                    kind = "default",
                    showId = showId,
                    id = id,
                    userId = userId)
        }
    }
}
