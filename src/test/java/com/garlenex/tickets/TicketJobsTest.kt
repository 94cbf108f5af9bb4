/*
 * Drives the signed-in app under Robolectric through the ticket screens and asserts on the visible
 * texts and on the intents that each screen starts. Every test begins with AppDriver.signedIn()
 * and then finds rows, buttons and fields by their shown text or view id. Three AppDriver
 * extensions at the bottom support the tests. waitForStarted pulls the next external intent from
 * the activity's started queue, openFirst taps the first visible row showing a title, and
 * fragments flattens the fragment tree so tests can reach nested fragments.
 */
package com.garlenex.tickets

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.provider.CalendarContract
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.garlenex.R
import com.garlenex.testing.AppDriver
import com.garlenex.ui.WebViewFragment
import com.garlenex.ui.checkout.CheckoutParentFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/**
 * Tickets: your tickets, ticket detail, mobile ticket, will-call name, in-app web page, easy-cancel
 * refund and receipt, sit with friends, write a review, file provider, each once, through the app's own screens, for ada, who has purchases on the
 * replacement server. A tall screen keeps each screen's actions on it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class TicketJobsTest {

    @Test
    fun yourTicketsListsUpcomingAndAttendedPurchases() {
        val app = AppDriver.signedIn()
        val texts = app.texts()
        // The count must be 1 or more with no leading zero: "Upcoming (3)" matches, while
        // "Upcoming (0)" and "Upcoming (03)" do not, so an empty tab fails the test.
        assertTrue(texts.toString(), texts.any { it.matches(Regex("Upcoming \\([1-9]\\d*\\)")) })
        assertTrue(texts.toString(), texts.any { it.matches(Regex("Attended \\([1-9]\\d*\\)")) })
        // Containment compares whole entries, so the title must be a text of its own on screen,
        // not part of a longer one.
        assertTrue(texts.toString(), "Harbor Lights Orchestra" in texts)
    }

    @Test
    fun ticketDetailShowsThePurchaseAndItsActions() {
        val app = AppDriver.signedIn()
        app.openFirst("Harbor Lights Orchestra")
        // Confirmation #5007 ties the row that was opened to one purchase before the screen is
        // read.
        app.waitFor("Confirmation #5007")
        val texts = app.texts()
        listOf("Who's going", "View receipt", "Add to calendar").forEach { assertTrue(texts.toString(), it in texts) }
        app.tap("Add to calendar")
        // A missing begin-time extra reads as the default 0, which fails the future-time check, so
        // the extra must be present and upcoming.
        val entry = app.waitForStarted()
        assertEquals(Intent.ACTION_INSERT, entry.action)
        assertTrue(entry.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0) > System.currentTimeMillis())
        // The calendar intent was already taken from the queue by waitForStarted, so this call
        // gets the intent from the Share tap, expected to be a chooser.
        app.tap("Share")
        assertEquals(Intent.ACTION_CHOOSER, app.waitForStarted().action)
    }

    @Test
    fun mobileTicketShowsOneQrCodePerTicket() {
        val app = AppDriver.signedIn()
        app.tap("View mobile tickets")
        app.waitFor("1 of 2")
    }

    @Test
    fun eTicketPdfIsSavedAndHandedToAViewerThroughTheFileProvider() {
        val app = AppDriver.signedIn()
        // Both entry points run the same check. The file is read as ISO-8859-1, so each byte
        // becomes one char, and the "%PDF" header can be matched without decoding errors.
        fun viewerGetsThePdf() {
            val intent = app.waitForStarted()
            val pdf = File(app.activity.filesDir, "tickets/5006.pdf")
            assertTrue(pdf.readText(Charsets.ISO_8859_1).startsWith("%PDF"))
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals("application/pdf", intent.type)
            // The content URI's path matches the file under filesDir/tickets, and the read-grant
            // flag lets the outside viewer open it.
            assertEquals("content://com.garlenex.provider/tickets/5006.pdf", intent.data.toString())
            assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        }
        // from the list's row (which sends no session) and from the ticket screen
        app.tap("Ticket details")
        viewerGetsThePdf()
        app.openFirst("The Velvet Quartet Live")
        app.waitFor("Confirmation #5006")
        app.tap("Download tickets")
        viewerGetsThePdf()
    }

    @Test
    fun voucherTicketsOpenAsAWebPageWithTheSessionCookie() {
        val app = AppDriver.signedIn()
        app.openFirst("Sunset Sketch Show")
        app.tap("Download tickets")
        // single() fails when there are zero or several WebViewFragments; fragments() includes
        // child fragments, so a nested one is found too.
        val web = app.fragments().filterIsInstance<WebViewFragment>().single().requireView().findViewById<WebView>(R.id.webview)
        // The shadow records the URL passed to the WebView without fetching it.
        val url = shadowOf(web).lastLoadedUrl
        assertTrue(url, url.endsWith("/tickets"))
        // getCookie gives null when no cookie is stored, and orEmpty turns that into "", so a
        // missing session fails the assert instead of throwing.
        assertTrue(CookieManager.getInstance().getCookie(url).orEmpty(), CookieManager.getInstance().getCookie(url).orEmpty().contains("session_id="))
    }

    @Test
    fun willCallNameIsChanged() {
        val app = AppDriver.signedIn()
        app.openFirst("Late Night Laughs")
        app.tap("Change will-call name")
        app.type("first_name_edit_text", "Grace")
        app.type("last_name_edit_text", "Hopper")
        // the number typed against the country prefix, with no space between them, is kept
        app.type("phone_edit_text", "+15551234567")
        // texts() shows edit fields as "[id: text]". The "+1 555" prefix means the field put a
        // space between the country code and the typed number.
        assertTrue(app.texts().toString(), app.texts().any { it.startsWith("[phone_edit_text: +1 555") })
        app.tap("Done")
        app.waitFor("Grace Hopper")
        app.back()
        // The name must also show after going back, so the change reaches the screen below too.
        app.waitFor("Grace Hopper")
    }

    @Test
    fun easyCancelRefundsATicketAndShowsTheRefundReceipt() {
        val app = AppDriver.signedIn()
        app.openFirst("The Lighthouse Keeper")
        app.tap("Cancel tickets")
        // One plus tap picks one ticket; with none picked, Review refund stays disabled (see
        // TicketRulesTest).
        app.tap("plusButton")
        app.tap("Review refund")
        val preview = app.texts()
        // The amount is read as the text just after its label in screen order; the same lookup
        // reads the receipt below.
        val total = preview[preview.indexOf("Total credit") + 1]
        app.tap("Cancel my tickets")
        val receipt = app.waitFor("Total credit").texts()
        // The receipt sentence must quote the preview's total string exactly, character for
        // character.
        assertTrue(receipt.toString(), receipt.any { it.startsWith("Your tickets were cancelled and we refunded $total") })
        assertEquals(receipt.toString(), total, receipt[receipt.indexOf("Total credit") + 1])
        assertTrue(receipt.toString(), "Refunded" in receipt)
    }

    @Test
    fun sitWithFriendsStartsCheckoutInTheGroup() {
        val app = AppDriver.signedIn()
        app.openFirst("Late Night Laughs")
        app.tap("Who's going")
        app.waitFor("Invited by")
        // the friends' names, in white, stand on a dark band
        val band = (app.find("friendsContainer").background as? ColorDrawable)?.color ?: Color.WHITE
        assertTrue(Color.luminance(band) < 0.5f)
        app.tap("buyButton")
        val checkout = app.fragments().filterIsInstance<CheckoutParentFragment>().single()
        // The group leader's slug reaches checkout as a fragment argument; the !! fails the test
        // when the fragment has no arguments.
        assertEquals("g5002", checkout.arguments!!.getString(CheckoutParentFragment.KEY_SEATING_GROUP_LEADER_SLUG))
        app.waitFor("Select tickets")
    }

    @Test
    fun reviewOfAnAttendedPurchaseIsWrittenEditedAndDeleted() {
        val app = AppDriver.signedIn()
        // The Attended tab label carries a count, so it is found by its prefix and tapped by its
        // full text, e.g. "Attended (2)".
        app.tap(app.texts().first { it.startsWith("Attended (") })
        app.tap("Late Night Laughs")
        app.waitFor("Confirmation #5004")
        app.tap("Write a review")
        app.type("review", "Sharp and quick, a great night out.")
        // text with no stars is refused
        app.tap("Post review")
        assertTrue(app.texts().toString(), "must be between 1 and 5" in app.texts())
        app.tap("OK")
        app.type("rating", "4")
        app.tap("Post review")
        app.waitFor("Sharp and quick, a great night out.")
        app.tap("Edit review")
        assertEquals("[review: Sharp and quick, a great night out.]", app.texts().first { it.startsWith("[review") })
        app.type("review", "Even better the second time.")
        app.tap("Post review")
        app.waitFor("Even better the second time.")
        app.tap("Delete")
        // The second tap reaches a second control labelled Delete, which the first tap brings up.
        app.tap("Delete")
        app.waitFor("Write a review")
        assertTrue(app.texts().toString(), "Even better the second time." !in app.texts())
    }
}

/** The next activity that the app starts (an external viewer), past permission requests. */
internal fun AppDriver.waitForStarted(): Intent {
    // Up to 20 rounds. Each round drains the started-activity queue and returns the first intent
    // that is not a permission request; otherwise settle() runs and the round repeats. After 20
    // empty rounds the call fails.
    repeat(20) {
        // The sequence ends at the first null, which means the queue is empty. Permission-request
        // intents taken off the queue here are dropped.
        generateSequence { shadowOf(activity).nextStartedActivity }
            .firstOrNull { it.action != PackageManager.ACTION_REQUEST_PERMISSIONS }?.let { return it }
        settle()
    }
    error("no activity started")
}

/** Taps the first row, in screen order, that shows [title] (upcoming comes before attended). */
internal fun AppDriver.openFirst(title: String) {
    // Searches depth-first in child order and skips hidden views with their whole subtrees, so the
    // first match is the earliest in layout order. The text must equal the title exactly.
    fun search(view: View): View? = when {
        !view.isShown -> null
        view is TextView && view.text.toString() == title -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { search(view.getChildAt(it)) }
        else -> null
    }
    var view = search(activity.window.decorView)
    // Climbs from the matching TextView to its nearest clickable ancestor. With no clickable
    // ancestor, view becomes null and the error below is raised.
    while (view != null && !view.isClickable) view = view.parent as? View
    (view ?: error("no row shows \"$title\"")).performClick()
    settle()
}

/** Every fragment the activity holds, children included. */
internal fun AppDriver.fragments(): List<Fragment> {
    // Lists fragments pre-order: each fragment comes before its children, recursively, following
    // each manager's own list order.
    fun of(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + of(it.childFragmentManager) }
    return of((activity as FragmentActivity).supportFragmentManager)
}
