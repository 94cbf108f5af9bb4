/*
 * Checks the rules behind the ticket screens by reading numbers off the screen and comparing them,
 * instead of fixed totals. Tab counts come from counts(), and money amounts come from the text
 * after each label. The empty-state test signs up a new account made for that run.
 */
package com.garlenex.tickets

import android.widget.TextView
import com.garlenex.testing.AppDriver
import com.garlenex.repository
import com.garlenex.testing.TestServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The rules the ticket jobs rest on: which purchases are upcoming or attended, who may mark
 * attendance, will-call names, and what a refund and a receipt add up to.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class TicketRulesTest {

    @Test
    fun onlyVoucherPurchasesAreMarkedAttendedAndMoveToAttended() {
        val app = AppDriver.signedIn()
        // The counts are read before the change, so the test holds whatever the tabs showed at
        // start.
        val (upcoming, attended) = app.counts()
        app.openFirst("Harbor Lights Orchestra")
        app.waitFor("Confirmation #")
        // The non-voucher purchase must not offer the action.
        assertFalse(app.texts().toString(), "Mark as attended" in app.texts())
        app.back()
        app.openFirst("Sunset Sketch Show")
        app.tap("Mark as attended")
        app.tap("Yes")
        app.back()
        // One purchase moves tabs: counts of (3, 2) must become (2, 3).
        assertEquals(upcoming - 1 to attended + 1, app.counts())
    }

    @Test
    fun blankWillCallNamesAreRefused() {
        val app = AppDriver.signedIn()
        app.openFirst("Late Night Laughs")
        app.waitFor("Confirmation #")
        // The current name is kept so the test can check below that the refused edit left it in
        // place.
        val name = app.texts().let { it[it.indexOf("Will-call name") + 1] }
        app.tap("Change will-call name")
        // A first name made only of a space must be refused like the empty last name.
        app.type("first_name_edit_text", " ")
        app.type("last_name_edit_text", "")
        app.tap("Done")
        val texts = app.texts()
        assertTrue(texts.toString(), "First name is required" in texts && "Last name is required" in texts)
        app.back()
        app.waitFor(name)
    }

    @Test
    fun refundPreviewNeedsATicketAllowsNoMoreThanBoughtAndTotalsPriceAndFees() {
        val app = AppDriver.signedIn()
        app.openFirst("The Lighthouse Keeper")
        app.tap("Cancel tickets")
        // With zero tickets picked, the review step cannot be reached.
        assertFalse(app.find("Review refund").isEnabled)
        val plus = app.find("plusButton")
        var taps = 0
        // Taps until plus disables itself, capped at 10 taps so a button that never disables
        // cannot loop forever. The 1..2 check then bounds how many tickets can be cancelled.
        while (plus.isEnabled && taps < 10) { plus.performClick(); app.settle(); taps++ }
        assertTrue(taps in 1..2)
        assertEquals("$taps", (app.find("ticketCountText") as TextView).text.toString())
        app.tap("Review refund")
        val texts = app.texts()
        // Keeps only digits and dots, so "$12.50" becomes 12.50. BigDecimal equality also compares
        // scale, so 12.5 and 12.50 would not be equal.
        fun amount(label: String) = texts[texts.indexOf(label) + 1].filter { it.isDigit() || it == '.' }.toBigDecimal()
        assertEquals(texts.toString(), amount("Subtotal") + amount("Service fees"), amount("Total credit"))
    }

    @Test
    fun receiptFromTheTicketShowsWhatWasCharged() {
        val app = AppDriver.signedIn()
        app.openFirst("Harbor Lights Orchestra")
        app.tap("View receipt")
        val texts = app.waitFor("Total charged").texts()
        fun amount(label: String) = texts[texts.indexOf(label) + 1].filter { it.isDigit() || it == '.' }.toBigDecimal()
        assertTrue(texts.toString(), "Charged" in texts && "Refunded" !in texts)
        assertEquals(texts.toString(), amount("Subtotal") + amount("Service fees"), amount("Total charged"))
    }

    @Test
    fun userWithoutTicketsSeesBothEmptyStates() {
        // nanoTime gives a new address on each run, so sign-up does not meet an account from an
        // earlier run.
        val email = "fan-${System.nanoTime()}@example.com"
        runBlocking { repository.signUpViaEmail(email, "fresh-seats-9", null) }
        TestServer.signIn(email, "fresh-seats-9")
        val app = AppDriver.launch().apply { answerPermission(false); waitFor("Upcoming (") }
        val texts = app.texts()
        assertTrue(texts.toString(), "Upcoming (0)" in texts && "Attended (0)" in texts)
        assertTrue(texts.toString(), "You have no upcoming tickets." in texts && "You have no attended tickets yet." in texts)
    }

    /** The numbers on the Upcoming and Attended tabs. */
    private fun AppDriver.counts() = texts().let { texts ->
        fun count(tab: String) = texts.first { it.startsWith("$tab (") }.filter { it.isDigit() }.toInt()
        // Only digits are kept from a tab label, so "Upcoming (3)" gives 3; first() throws when a
        // tab is missing.
        count("Upcoming") to count("Attended")
    }
}
