/*
 * Tests DeepLinkHelper's string functions on sample links, under a plain Application so no app
 * startup runs. The cases cover rewriting app-scheme links to API URLs, which link kinds count as
 * tickets, holds or e-mail changes, and reading a magic link's token and return target.
 */
package com.garlenex.helper

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * How MainActivity and the magic-link screen read incoming links: app links rewritten to the API,
 * the links that open tickets, holds and the e-mail change, and the magic-link token with its
 * return_to target.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeepLinkHelperTest {
    /**
     * The API base that resolveDeepLink puts in front of the link's path.
     */
    private val base = "http://127.0.0.1:3000"

    @Test
    fun appLinksResolveToTheirApiResourceKeepingTheQuery() {
        assertTrue(DeepLinkHelper.isAppScheme("tickets://tickets.example/events/42"))
        assertFalse(DeepLinkHelper.isAppScheme("https://www.tickets.example/events/42"))

        // A link's own query is kept and source=push_notification is appended after it; without a
        // query, that parameter becomes the whole query.
        assertEquals("$base/events/42?utm_source=push&source=push_notification",
            DeepLinkHelper.resolveDeepLink(base, "tickets://tickets.example/events/42?utm_source=push"))
        assertEquals("$base/venues/7?source=push_notification",
            DeepLinkHelper.resolveDeepLink(base, "tickets://tickets.example/venues/7"))
        assertEquals("$base/purchases/9?source=push_notification",
            DeepLinkHelper.resolveDeepLink(base, "tickets://tickets.example/purchases/9"))
        assertEquals("$base/categories/3?source=push_notification",
            DeepLinkHelper.resolveDeepLink(base, "tickets://tickets.example/categories/3"))

        // no numeric id, or a kind of link the app does not know
        assertNull(DeepLinkHelper.resolveDeepLink(base, "tickets://tickets.example/events/harbor-lights"))
        // users is not one of the resource kinds resolved, and a null link also gives null.
        assertNull(DeepLinkHelper.resolveDeepLink(base, "tickets://tickets.example/users/5"))
        assertNull(DeepLinkHelper.resolveDeepLink(base, null))
    }

    @Test
    fun ticketHoldAndEmailChangeLinksAreRecognised() {
        assertTrue(DeepLinkHelper.isMyTicketsLink("tickets://tickets.example/shortcuts/my_tickets"))
        // On the app scheme, a holds link counts as a My Tickets link too.
        assertTrue(DeepLinkHelper.isMyTicketsLink("tickets://tickets.example/holds/12"))
        assertFalse(DeepLinkHelper.isMyTicketsLink("tickets://tickets.example/events/12"))

        assertTrue(DeepLinkHelper.isHoldLink("https://www.tickets.example/holds/12"))
        assertFalse(DeepLinkHelper.isHoldLink("https://www.tickets.example/events/12"))

        assertTrue(DeepLinkHelper.isEmailChangeLink("https://www.tickets.example/account/user_email_change/abc"))
        assertFalse(DeepLinkHelper.isEmailChangeLink("https://www.tickets.example/account/settings"))
    }

    @Test
    fun magicLinkGivesItsTokenAndReturnTarget() {
        val link = "https://www.tickets.example/magic-links/tok123?return_to=/events/7&email=ada@example.com"

        assertEquals("tok123", DeepLinkHelper.lastPathSegment(link))
        // The return_to path takes the link's other query parameters, with the @ of the e-mail
        // percent-encoded as %40.
        assertEquals("/events/7?email=ada%40example.com", DeepLinkHelper.buildReturnToUrl(link))
        // Without return_to there is no target and the result is null.
        assertNull(DeepLinkHelper.buildReturnToUrl("https://www.tickets.example/magic-links/tok123"))
    }
}
