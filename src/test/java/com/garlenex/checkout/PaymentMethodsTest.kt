/*
 * Exercises the saved-card screens reached from AccountSettingsFragment against TestServer, whose
 * billing service declines unless set to paid. Each test opens the payment methods list first,
 * then presents CreditCardFragment over it and fills it through fillCard. The first test adds a
 * card with billing paid and removes it again through the row menu. The second checks which field
 * values keep the submit button disabled.
 */
package com.garlenex.checkout

import com.garlenex.R
import com.garlenex.testing.AppDriver
import com.garlenex.testing.TestServer
import com.garlenex.ui.paymentmethods.CreditCardFragment
import com.garlenex.ui.profile.AccountSettingsFragment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.ui.adapter.PaymentMethodsAdapter
import com.garlenex.ui.paymentmethods.PaymentMethodsFragment

/** Saved payment methods (account settings) and adding a card. */
@RunWith(RobolectricTestRunner::class)
class PaymentMethodsTest {

    /**
     * A getter yielding a function from driver to its fragment manager, called as manager(app)
     * wherever the current fragments are needed.
     */
    private val manager get() = { app: AppDriver -> (app.activity as androidx.fragment.app.FragmentActivity).supportFragmentManager }

    @Test
    fun aCardAddedWhenBillingAnswersPaidIsListedAndCanBeDeleted() {
        val app = AppDriver.signedIn()
        openPaymentMethods(app)
        // The signed-in account may already have Visa cards, so counts are compared with this
        // baseline: for example 2 before the add, 3 after it, and 2 after the removal.
        val cards = app.texts().count { it.startsWith("Visa ending in") }
        openCardForm(app)
        fillCard(app, "4111111111111111")
        // Paid only around the submit and reset in finally, since the server is shared and
        // declines by default.
        TestServer.server.setBillingPaid(true)
        try {
            app.tap("submitButton")
        } finally {
            TestServer.server.setBillingPaid(false)
        }

        // Reopening replaces the container with a fresh settings fragment, so the list reloads the
        // cards rather than showing the old rows.
        openPaymentMethods(app)
        assertTrue(app.texts().toString(), app.texts().count { it.startsWith("Visa ending in") } == cards + 1)
        // the row menu's "Remove" on the added card
        val list = manager(app).fragments.filterIsInstance<PaymentMethodsFragment>().last()
        val rows = list.requireView().findViewById<RecyclerView>(R.id.paymentMethodsRecyclerView)
        // The added row is found by the last four digits of the number typed above.
        val added = (rows.adapter as PaymentMethodsAdapter).currentList.indexOfFirst { it.creditCard?.maskedNumber?.endsWith("1111") == true }
        // RecyclerView only has view holders for bound rows, so the row is scrolled into view and
        // laid out before findViewHolderForAdapterPosition.
        rows.scrollToPosition(added)
        app.settle()
        rows.findViewHolderForAdapterPosition(added)!!.itemView.findViewById<android.view.View>(R.id.paymentMethodMenu).performClick()
        app.settle()
        app.tap("Remove")
        assertTrue("Payment method removed" in app.texts())
        assertTrue(app.texts().toString(), app.texts().count { it.startsWith("Visa ending in") } == cards)
        // Reads the cards from the repository as well, so the removal is checked beyond the list
        // on screen.
        val saved = kotlinx.coroutines.runBlocking { com.garlenex.GoldstarApplication.app.repository.getCreditCards() }!!.creditCards
        assertTrue(saved.toString(), saved.size == cards && saved.none { it.maskedNumber?.endsWith("1111") == true })
    }

    /** The account settings' payment methods row (its list loads the cards and sets up the card processor). */
    private fun openPaymentMethods(app: AppDriver) {
        manager(app).beginTransaction().replace(R.id.container, AccountSettingsFragment()).addToBackStack(null).commit()
        app.settle()
        app.tap("S4")
    }

    /** The card form, as checkout's payment sheet presents it. */
    private fun openCardForm(app: AppDriver) {
        CreditCardFragment.newInstance(false, null).present(app.activity, manager(app))
        app.settle()
    }

    private fun fillCard(app: AppDriver, number: String) {
        listOf("firstNameEdit" to "Ada", "lastNameEdit" to "Palmer", "cardNumberEdit" to number, "dateEdit" to "12/30",
            "cvvEdit" to "123", "postalEdit" to "94110").forEach { (field, text) -> app.type(field, text) }
    }

    @Test
    fun cardFieldsAreCheckedBeforeTheBillingServiceWhichDeclinesUnpaid() {
        val app = AppDriver.signedIn()
        openPaymentMethods(app)
        openCardForm(app)
        fillCard(app, "4111")
        assertFalse("a short number is refused", app.find("submitButton").isEnabled)
        app.type("cardNumberEdit", "")
        assertFalse("an empty number is refused", app.find("submitButton").isEnabled)

        app.type("cardNumberEdit", "4111111111111111")
        // the expiry's month deleted, then the next field: the expiry is checked as it loses focus
        app.type("dateEdit", "/30")
        app.type("cvvEdit", "123")
        assertFalse("an expiry whose month was deleted is refused", app.find("submitButton").isEnabled)
        app.type("dateEdit", "12/30")
        assertTrue(app.find("submitButton").isEnabled)
        // Billing is left unpaid here, so the submit reaches the service and is declined.
        app.tap("submitButton")
        // the billing service declines: the form stays, with the error alert over it
        assertTrue(app.texts().toString(), app.texts().containsAll(listOf("Add a card", "OK")))
    }
}
