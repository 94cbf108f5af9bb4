/*
 * Runs the gift certificate shop from account settings through cart, billing address and card,
 * against TestServer. The shop is a separate activity. giftShop captures the intent the settings
 * screen starts and launches it in a new AppDriver, which the test drives from then on. The card
 * is first declined with billing unpaid, then accepted after billing is set to paid and reset in
 * finally.
 */
package com.garlenex.gifts

import com.garlenex.R
import com.garlenex.testing.AppDriver
import com.garlenex.testing.TestServer
import com.garlenex.ui.profile.AccountSettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Gift certificates from the account settings: pick an amount, cart, billing address, card;
 * the shop's payment is the billing service, which declines unless the test sets it to paid.
 */
@RunWith(RobolectricTestRunner::class)
class GiftsTest {

    private fun giftShop(): AppDriver {
        val main = AppDriver.signedIn()
        (main.activity as androidx.fragment.app.FragmentActivity).supportFragmentManager.beginTransaction()
            .replace(R.id.container, AccountSettingsFragment()).addToBackStack(null).commit()
        main.settle()
        main.tap("Gift certificates")
        // nextStartedActivity returns the latest started intent, here the one the Gift
        // certificates tap started.
        return AppDriver.start(shadowOf(main.activity.application).nextStartedActivity)
    }

    @Test
    fun aPaidOrderShowsItsNumberAndADeclinedOneShowsTheError() {
        val shop = giftShop()
        shop.tap("W4") // the last row: $100
        shop.tap("i")
        assertTrue(shop.texts().toString(), shop.texts().containsAll(listOf("1 item", "$100.00")))
        shop.tap("cartNextButton")

        val address = listOf("firstNameInput" to "Ada", "lastNameInput" to "Palmer", "addressLine1Input" to "1 Main St",
            "cityInput" to "San Francisco", "stateInput" to "CA", "zipCodeInput" to "94110")
        address.forEach { (field, text) -> shop.type(field, text) }
        assertTrue(shop.find("addressNextButton").isEnabled)
        // A value of only a space counts as blank, so the required city field disables Next again.
        shop.type("cityInput", " ")
        assertFalse("a blank required field is refused", shop.find("addressNextButton").isEnabled)
        shop.type("cityInput", "San Francisco")
        shop.tap("addressNextButton")

        listOf("cardNumberInput" to "4111111111111111", "expiryInput" to "12/30", "cardholderNameInput" to "Ada Palmer",
            "cvvInput" to "123").forEach { (field, text) -> shop.type(field, text) }
        // Billing is unpaid by default, so this first attempt is declined.
        shop.tap("buyButton")
        assertTrue(shop.texts().toString(), "Payment declined" in shop.texts())
        shop.tap("OK")

        TestServer.server.setBillingPaid(true)
        try {
            shop.tap("buyButton")
        } finally {
            TestServer.server.setBillingPaid(false)
        }
        assertTrue(shop.texts().toString(), shop.texts().any { it.startsWith("Your order number is ") })
        // first throws if no text starts with Thanks, so the greeting must appear and match
        // exactly.
        assertEquals("Thanks, Ada!", shop.texts().first { it.startsWith("Thanks") })
    }
}
