/*
 * Drives native checkout end to end on a signed-in AppDriver against the shared TestServer. The
 * startCheckout extension calls CheckoutHelper.startCheckout directly with a ShowInfo pointing at
 * the server's show page. holdAndReview taps through the steps up to the review screen, so each
 * test starts from review and only adds what differs. The second test changes server settings that
 * every other test also sees, so it restores them in a finally block.
 */
package com.garlenex.checkout

import com.garlenex.GoldstarApplication
import com.garlenex.helper.CheckoutHelper
import com.garlenex.model.rest.bean.ShowInfo
import com.garlenex.repository
import com.garlenex.testing.AppDriver
import com.garlenex.testing.TestServer
import com.garlenex.ui.MainActivity
import com.garlenex.ui.detail.ticket.TicketFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Duration

/** What a show's "buy" does (EventFragment, ShowtimesFragment): CheckoutHelper.startCheckout. */
internal fun AppDriver.startCheckout(showId: Int) {
    val main = activity as MainActivity
    CheckoutHelper.startCheckout(GoldstarApplication.app.repository, main, main.supportFragmentManager.fragments.last(),
        ShowInfo(showLink = TestServer.server.baseUrl() + "/shows/" + showId, showId = showId))
    settle()
}

/**
 * Native checkout of a signed-in user (two Orchestra seats, selected by default): select
 * tickets and hold them, checkout options, will-call, review and place the order.
 */
@RunWith(RobolectricTestRunner::class)
class CheckoutTest {

    /** From the hold to the review screen, with a gift code and as a gift to someone when given. */
    private fun AppDriver.holdAndReview(showId: Int, giftCode: String? = null, giftTo: String? = null) {
        startCheckout(showId)
        tap("Continue")
        // The gift box and the gift code are set on the screen after the hold, before the second
        // Continue; giftTo only decides whether gifting is ticked and the recipient fields are
        // filled.
        if (giftTo != null) tap("giftCheckBox")
        if (giftCode != null) {
            tap("giftCertToggle")
            type("promoCodeEditText", giftCode)
            tap("promoApplyButton")
        }
        tap("Continue")
        if (giftTo != null) {
            // Fields are typed in list order, with giftTo going into t2.
            listOf("a2" to "Grace", "i3" to "Hopper", "T4" to "+15551234567", "t2" to giftTo, "y2" to "Ada")
                .forEach { (field, text) -> type(field, text) }
        }
        tap("Continue")
        tap("I agree to these terms")
    }

    @Test
    fun aGiftCodeCoveringTheTotalBuysTheTicketsAsAGiftAndThePurchaseOpens() {
        val app = AppDriver.signedIn()
        app.holdAndReview(101, giftCode = "GIFT100", giftTo = "grace@example.com")
        // the organizer's terms follow the agency's marketing message after a space
        assertTrue(app.texts().toString(), app.texts().any { it.contains("privacy policy. All sales final") })
        // With GIFT100 applied, the review screen shows a zero total.
        assertTrue(app.texts().toString(), "Total" in app.texts() && "$0.00" in app.texts())

        app.tap("Place order")

        val shown = (app.activity as MainActivity).supportFragmentManager.fragments
        assertTrue(shown.toString(), shown.any { it is TicketFragment })
        assertTrue(app.texts().toString(), app.texts().any { it.startsWith("Confirmation #") })
        // the gift's resend link comes as a link object
        assertTrue(app.texts().toString(), "A gift for grace@example.com" in app.texts())
        app.tap("Resend gift e-mail")
        app.waitFor("The gift e-mail was sent again.")
    }

    @Test
    fun aCardIsDeclinedByTheBillingServiceAndAnExpiredHoldIsRefused() {
        // A three-second hold lets the test outlast it with one sleep, instead of the default
        // thirty minutes restored below.
        TestServer.server.setHoldLifetime(Duration.ofSeconds(3))
        try {
            val app = AppDriver.signedIn()
            app.holdAndReview(102)
            listOf("a2" to "Ada", "i3" to "Palmer", "card_number_edit_text" to "4242424242424242",
                "expiry_date_edit_text" to "12/30", "cvc_edit_text" to "123", "postal_code_edit_text" to "94110")
                .forEach { (field, text) -> app.type(field, text) }
            app.tap("Place order")
            assertTrue(app.texts().toString(), "Your payment could not be completed. Please try again." in app.texts())
            app.tap("OK")

            Thread.sleep(3000)
            // Billing now answers paid, so the second Place order can only be refused by the
            // expired hold, not by the card.
            TestServer.server.setBillingPaid(true)
            app.tap("Place order")
            assertTrue(app.texts().toString(), "Hold expired" in app.texts())
        } finally {
            // TestServer.server is shared across tests, so both settings go back to their defaults
            // even when an assertion fails.
            TestServer.server.setBillingPaid(false)
            TestServer.server.setHoldLifetime(Duration.ofMinutes(30))
        }
    }
}
