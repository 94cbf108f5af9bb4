/*
 * Purchase is one ticket purchase read from a HAL-style REST response: Gson field names map the
 * JSON keys, embedded resources fill order, event, show, user, attendees and gift, and link fields
 * hold HAL hrefs. Computed getters unwrap those hrefs and collect voucher image URLs. Predicates
 * combine the purchase's own flags with its show and order to decide cancellation, will-call
 * editing and mobile ticketing. merge overlays a fresher copy of the same purchase onto this one,
 * and compareTo orders purchases by show time.
 */
package com.garlenex.model.rest.bean

import com.garlenex.model.rest.Embedded
import com.garlenex.model.rest.Link
import com.garlenex.model.rest.Resource
import com.garlenex.model.rest.hal.HALLink
import com.garlenex.util.isNotNullOrBlank
import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Random
import kotlin.jvm.JvmStatic

/**
 * Being a data class, equality and hashCode cover every constructor property, so two copies
 * differing only in a link or list are not equal.
 */
@Resource
data class Purchase(
        @SerializedName("user_id")
        var userId: Int = 0,

        var quantity: Int = 0,
        var id: Int = 0,

        @SerializedName("seating_group_leader_slug")
        var seatingGroupLeaderSlug: String? = null,

        @SerializedName("total_our_price")
        var totalOurPrice: String? = null,

        @SerializedName("total_fees")
        var totalFees: String? = null,

        @SerializedName("first_name")
        var firstName: String? = null,

        var phone: String? = null,

        @SerializedName("last_name")
        var lastName: String? = null,

        @SerializedName("purchase_group_slug")
        var purchaseGroupSlug: String? = null,

        @SerializedName("total_service_fees")
        var totalServiceFees: String? = null,

        var status: String? = null,

        var website: String? = null,

        @SerializedName("additional_information")
        var additionalInformation: List<AdditionalPurchaseInfo> = ArrayList(),

        var claims: List<Claim> = ArrayList(),

        @SerializedName("fulfillment_method")
        var fulfillmentMethod: String? = null,

        @SerializedName("fulfillment_instructions_as_text")
        var fulfillmentInstructionsAsText: String? = null,

        @SerializedName("allows_easy_cancellation?")
        var allowsEasyCancellation: Boolean = false,

        @SerializedName("loyalty_reward_points_earned")
        var loyaltyRewardPointsEarned: Int = 0,

        @SerializedName("voucher_codes")
        var voucherCodes: List<String> = emptyList(),

        @Embedded
        var order: Order? = null,

        @Embedded
        var event: Event? = null,

        @Embedded
        var show: Show? = null,

        @Embedded
        var user: User? = null,

        @Embedded
        var attendees: List<User> = ArrayList(),

        @Embedded
        var gift: Gift? = null,

        @Link
        var self: HALLink? = null,

        @Link
        var receipts: HALLink? = null,

        @Link
        var attendance: HALLink? = null,

        @Link
        @SerializedName("preview_purchase_cancellation")
        var previewPurchaseCancellation: HALLink? = null,

        @Link
        @SerializedName("download_tickets")
        var downloadTickets: HALLink? = null,

        @Link
        @SerializedName("purchase_group")
        var purchaseGroup: HALLink? = null,

        @Link
        @SerializedName("add_a_ticket")
        var addATicket: HALLink? = null,

        @Link
        @SerializedName("redeem_vouchers")
        var redeemVouchers: HALLink? = null
    ) : Comparable<Purchase> {

    companion object {
        @JvmStatic
        fun createMockPurchase(): Purchase {
            // The purchase and user ids are random non-negative ints. Two mocks therefore almost
            // never share an id, so merge between them returns without changes.
            val purchaseId = Random().nextInt(Integer.MAX_VALUE)
            val info = listOf(AdditionalPurchaseInfo.createMockInfo())
            val userId = Random().nextInt(Integer.MAX_VALUE)
            val claims = listOf(Claim.createMockClaim())

            val order = Order.createMockOrder()
            val event = Event.createMockEvent()
            val show = Show.createMockShow()

            val self = HALLink("https://www.tickets.example/purchases/9013044")
            val downloadTickets = HALLink("https://fulfillment.example/pdfs/orders/f526c47e-4af0-417a-9193-7d1771042047.pdf")
            val receipts = HALLink("https://www.tickets.example/purchases/9013044")
            val groupLink = HALLink("https://www.tickets.example/groups/uNTRPJL1rXJbKcSMJQu13G9hNW1KcTLLc5UA_V_ZAHc=")
            val attendanceLink = HALLink("https://www.tickets.example/purchases/9013044/attendance")

            // previewPurchaseCancellation is left null here, so canEasyCancel returns false for
            // this mock even though allowsEasyCancellation is true.
            return Purchase(
                    id = purchaseId,
                    additionalInformation = info,
                    userId = userId,
                    quantity = 1,
                    claims = claims,
                    seatingGroupLeaderSlug = "uNTRPJL1rXJbKcSMJQu13G9hNW1KcTLLc5UA_V_ZAHc=",
                    totalOurPrice = "50.0",
                    totalFees = "0.0",
                    firstName = "Sam",
                    lastName = "Sample",
                    phone = "555-555-0100",
                    purchaseGroupSlug = "uNTRPJL1rXJbKcSMJQu13G9hNW1KcTLLc5UA_V_ZAHc=",
                    totalServiceFees = "0.0",
                    status = "complete",
                    order = order,
                    event = event,
                    show = show,
                    self = self,
                    receipts = receipts,
                    attendance = attendanceLink,
                    previewPurchaseCancellation = null,
                    downloadTickets = downloadTickets,
                    purchaseGroup = groupLink,
                    addATicket = null,
                    redeemVouchers = null,
                    fulfillmentMethod = "voucher",
                    allowsEasyCancellation = true)
        }
    }


    fun canEasyCancel(): Boolean {
        // Each part must hold. The show must allow cancellations, and a missing show gives false.
        // The purchase flag must be set. The show must not be closed: elvis binds tighter than !=,
        // so a missing closed value reads as false, meaning open. Finally a preview-cancellation
        // href must exist.
        return show?.allowPurchaseCancellations ?: false &&
                allowsEasyCancellation &&
                show?.closed ?: false != true &&
                previewPurchaseCancellationLink != null
    }

    fun canEditWillCall(): Boolean {
        // The elvis treats a missing show as open. A "fit" purchase with no show therefore returns
        // true.
        return isWillCall() && show?.closed ?: false != true
    }

    fun generateTicketFilename(): String {
        // For example, id 9013 gives "p-9013".
        return "p-$id"
    }

    // Like the other link getters below, this yields the HAL href, or null when the server sent no
    // such link.
    val addATicketLink: String?
        get() = addATicket?.href

    val attendanceLink: String?
        get() = attendance?.href

    val downloadTicketsLink: String?
        get() = downloadTickets?.href

    val previewPurchaseCancellationLink: String?
        get() = previewPurchaseCancellation?.href

    val purchaseGroupLink: String?
        get() = purchaseGroup?.href

    // Returns null when there is no order or it has no vouchers. Otherwise it returns a possibly
    // empty list, so callers can tell "no vouchers" apart from "vouchers without images".
    val qrCodeImageUrls: List<String>?
        get() {
            val vouchers = order?.vouchers
            if (vouchers.isNullOrEmpty()) {
                return null
            }
            return vouchers
                .mapNotNull { voucher ->
                    voucher.deliverable?.imageUrl?.takeIf {
                        // Vouchers whose image URL is null or blank are dropped by mapNotNull
                        // instead of producing empty entries.
                        url -> isNotNullOrBlank(url) }
                }
        }

    val receiptsLink: String?
        get() = receipts?.href

    val redeemVouchersLink: String?
        get() = redeemVouchers?.href

    val selfLink: String?
        get() = self?.href

    fun addTestQrCode() {
    }

    fun isMobileTicket(): Boolean {
        // The safetix branch ignores mobileTicketOnly and image URLs entirely.
        if (isSafetixVoucher()) {
            // a safetix voucher counts as mobile when it carries a secure entry token
            return order?.vouchers?.any { it.procurementData?.secureEntryData?.token != null } == true
        }
        val vouchers = order?.vouchers
        // Otherwise the show must be mobile-only and at least one voucher must have a non-blank
        // image URL. Two vouchers, one with a blank URL and one with a real one, give true;
        // mobileTicketOnly false gives false whatever the vouchers hold.
        return if (vouchers.isNullOrEmpty() || !(show?.mobileTicketOnly ?: false)) {
            false
        } else vouchers.any { isNotNullOrBlank(it.deliverable?.imageUrl) }
    }

    fun isSafetixVoucher(): Boolean {
        // The match is exact and case-sensitive, and a missing show gives false.
        return show?.mobileTicketType == "safetix"
    }

    fun isWillCall(): Boolean {
        // The match ignores case, so "WillCall" and "FIT" both count. A null method gives false.
        return fulfillmentMethod?.equals("willcall", ignoreCase = true) == true || fulfillmentMethod?.equals("fit", ignoreCase = true) == true
    }

    // A null argument or a different id leaves this object unchanged. Ints are copied only when
    // positive, nullable fields only when non-null, and lists only when non-empty, so incoming
    // defaults never erase known values. Fields not handled here, such as voucherCodes,
    // loyaltyRewardPointsEarned, fulfillmentInstructionsAsText, gift and redeemVouchers, keep
    // their current values.
    fun merge(purchase: Purchase?) {
        if (purchase == null) {
            return
        }
        if (purchase.id != id) {
            // only the same purchase is merged
            return
        }
        // Because of the > 0 guard, an incoming userId of 0 keeps the existing userId.
        if (purchase.userId > 0) {
            userId = purchase.userId
        }
        if (purchase.quantity > 0) {
            quantity = purchase.quantity
        }
        purchase.seatingGroupLeaderSlug?.let {
            seatingGroupLeaderSlug = it
        }
        purchase.totalOurPrice?.let {
            totalOurPrice = it
        }
        purchase.totalFees?.let {
            totalFees = it
        }
        purchase.firstName?.let {
            firstName = it
        }
        purchase.lastName?.let {
            lastName = it
        }
        purchase.phone?.let {
            phone = it
        }
        purchase.purchaseGroupSlug?.let {
            purchaseGroupSlug = it
        }
        purchase.totalServiceFees?.let {
            totalServiceFees = it
        }
        purchase.status?.let {
            status = it
        }
        purchase.website?.let {
            website = it
        }
        // The list is swapped wholesale, not appended to, so entries missing from the new list
        // disappear.
        if (purchase.additionalInformation.isNotEmpty()) {
            // replace
            additionalInformation = purchase.additionalInformation
        }
        if (purchase.claims.isNotEmpty()) {
            // replace
            claims = purchase.claims
        }
        purchase.fulfillmentMethod?.let {
            fulfillmentMethod = it
        }
        // Unlike the other fields, the flag is always copied. An incoming false therefore clears a
        // previously true value.
        allowsEasyCancellation = purchase.allowsEasyCancellation
        purchase.order?.let {
            order = it
        }
        purchase.event?.let {
            event = it
        }
        purchase.show?.let {
            show = it
        }
        purchase.user?.let {
            user = it
        }
        if (purchase.attendees.isNotEmpty()) {
            // replace
            attendees = purchase.attendees
        }
        purchase.self?.let {
            self = it
        }
        purchase.receipts?.let {
            receipts = it
        }
        purchase.attendance?.let {
            attendance = it
        }
        purchase.previewPurchaseCancellation?.let {
            previewPurchaseCancellation = it
        }
        purchase.downloadTickets?.let { 
            downloadTickets = it
        }
        purchase.purchaseGroup?.let {
            purchaseGroup = purchase.purchaseGroup
        }
        purchase.addATicket?.let {
            addATicket = purchase.addATicket
        }
    }

    // A purchase with a show sorts before one without, and two purchases without shows compare as
    // equal. Otherwise the earlier show time sorts first, so sorting ascending gives chronological
    // order.
    override fun compareTo(other: Purchase): Int {
        if (other.show == null) {
            return if (show == null) 0 else -1
        }
        if (show == null) {
            return 1
        }
        return try {
            // SimpleDateFormat is not thread-safe, so a new instance is built per comparison
            // rather than shared.
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US)
            val a = sdf.parse(show?.fuzzyTime).time
            val b = sdf.parse(other.show?.fuzzyTime).time
            // The millisecond values are compared explicitly, which avoids the overflow that
            // subtracting two Longs into an Int would risk.
            if (a < b) {
                -1
            } else if (a > b) {
                1
            } else {
                0
            }
        } catch (e: Exception) {
            // Any parse failure makes the two purchases compare as equal instead of throwing from
            // inside a sort.
            0
        }
    }
}
