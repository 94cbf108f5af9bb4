/*
 * Maps raw fulfillment-type strings to a fixed set of constants. Each constant records whether an
 * address is needed and provides a heading for its information section. fromString is the entry
 * point for raw input, and it never throws: null or unmatched text falls back to UNKNOWN.
 */
package com.garlenex.model.checkout

import java.util.Locale

enum class FulfillmentType(
        value: String?,
        val requiresAddress: Boolean = false
) {
    CIRQUE(value = "cirque"),
    DAMONE(value = "damone"),
    DELIVERY(value = "delivery", requiresAddress = true),
    ETICKET_FORWARDING(value = "eticket_forwarding"),
    EVENTBRITE(value = "eventbrite"),
    FIT(value = "fit"),
    ONLINE_REDEMPTION(value = "online_redemption"),
    OUTBOX(value = "outbox"),
    TESSITURA(value = "tessitura"),
    TICKETMASTER_API(value = "ticketmaster_api"),
    TICKETMASTER(value = "ticketmaster"),
    TICKETS_DOT_COM(value = "tickets_dot_com"),
    VOUCHER(value = "voucher"),
    WILLCALL(value = "willcall"),
    AXS(value = "axs"),
    DIGITAL_LINE(value = "digital_line"),
    ENCORE(value = "encore"),
    UNKNOWN(value = "", requiresAddress = true);

    /**
     * DIGITAL_LINE and UNKNOWN are not listed, so they reach the else branch and get "Ticket
     * Information".
     */
    val informationLabel get(): String {
        return when (this) {
            WILLCALL -> "Pick-Up/Will-Call Information"
            FIT -> "Will-Call Information"
            VOUCHER, ONLINE_REDEMPTION -> "Voucher Information"
            DELIVERY -> "Delivery Information"
            ENCORE -> "Contact Information"
            DAMONE,
            TICKETMASTER,
            EVENTBRITE,
            OUTBOX,
            TESSITURA,
            CIRQUE,
            TICKETS_DOT_COM,
            TICKETMASTER_API,
            ETICKET_FORWARDING,
            AXS -> "eTicket Information"

            else -> "Ticket Information"
        }
    }

    companion object {

        fun fromString(fulfillmentTypeRaw: String?): FulfillmentType {

            // Null input yields UNKNOWN, which reports requiresAddress true, as DELIVERY does.
            fulfillmentTypeRaw ?: return UNKNOWN

            // "will-call" does not match an enum name, so map it by hand.
            if (fulfillmentTypeRaw.equals("will-call", ignoreCase = true)) {
                return WILLCALL
            }

            return try {
                // Locale.US keeps case mapping independent of the device locale, so
                // "ticketmaster_api" becomes TICKETMASTER_API. Other hyphenated text, misspellings
                // or an empty string make valueOf throw.
                val value = fulfillmentTypeRaw.uppercase(Locale.US)
                FulfillmentType.valueOf(value)

            } catch (e: Exception) {
                // Every lookup failure is printed and swallowed, and the result is UNKNOWN.
                e.printStackTrace()
                UNKNOWN
            }
        }
    }
}
