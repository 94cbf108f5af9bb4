/*
 * Checks that with the web checkout flag on, startCheckout shows a CheckoutWebViewFragment loading
 * the show page. It also checks that reaching a my_tickets page with opc=true swaps that fragment
 * for the purchase's TicketFragment. The flag is set by writing FirebaseRemoteConfig's activated
 * values through reflection for the duration of one block.
 */
package com.garlenex.checkout

import com.garlenex.testing.AppDriver
import android.webkit.WebView
import com.garlenex.R
import com.garlenex.testing.TestServer
import com.garlenex.ui.CheckoutWebViewFragment
import com.garlenex.ui.MainActivity
import com.garlenex.ui.detail.ticket.TicketFragment
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** With the remote-config flag on, checkout is the web page; its purchase page opens the purchase in the app. */
@RunWith(RobolectricTestRunner::class)
class WebCheckoutTest {

    /** Sets the remote-config flag the way a fetched config would, and puts the fetched values back afterwards. */
    private fun <T> withWebCheckout(block: () -> T): T {
        // activated is a private field, so it is made accessible and read as a map of string
        // values.
        val field = FirebaseRemoteConfig::class.java.getDeclaredField("activated").apply { isAccessible = true }
        val config = FirebaseRemoteConfig.getInstance()
        @Suppress("UNCHECKED_CAST")
        val fetched = field.get(config) as Map<String, String>
        // The plus builds a new map, so fetched stays the original that finally puts back, even if
        // the block throws.
        field.set(config, fetched + ("android_use_webview_checkout" to "true"))
        try {
            return block()
        } finally {
            field.set(config, fetched)
        }
    }

    @Test
    fun theCheckoutPageLoadsAndItsPurchasePageOpensThePurchase() {
        val app = AppDriver.signedIn()
        val showLink = TestServer.server.baseUrl() + "/shows/101"
        // The flag is on only while checkout starts, so the fragment found afterwards shows the
        // choice was made at that point.
        withWebCheckout { app.startCheckout(101) }

        val fragment = (app.activity as MainActivity).supportFragmentManager.fragments.filterIsInstance<CheckoutWebViewFragment>().single()
        val webView = fragment.requireView().findViewById<WebView>(R.id.webview)
        assertEquals(showLink, shadowOf(webView).lastLoadedUrl)

        // The page start is fed straight to the WebView's client, as the purchase page loading
        // would.
        shadowOf(webView).webViewClient.onPageStarted(webView, TestServer.server.baseUrl() + "/my_tickets/5001?opc=true", null)
        app.settle()
        val shown = (app.activity as MainActivity).supportFragmentManager.fragments
        assertTrue(shown.toString(), shown.any { it is TicketFragment } && shown.none { it is CheckoutWebViewFragment })
    }
}
