/*
 * Exercises Repository under Robolectric against the test server that TestServer starts, reading
 * the stored session back through ApiPreferences. setUp points the app at the server before
 * fetching the Repository singleton, so every repository call reaches it. Sign-in goes through
 * signIn, which blocks on loginViaEmail with the server's client credentials, and the session and
 * checkout tests build on it. Two tests change shared state (the server's hold lifetime, the
 * stored server address) and restore it in finally blocks, since the server and the preferences
 * outlive a single test.
 */
package com.garlenex.repository

import android.app.Application
import com.garlenex.api.ApiPreferences
import com.garlenex.api.GoldstarApi
import com.garlenex.model.exception.ExpiredHoldException
import com.garlenex.model.exception.UserUnauthorizedException
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.bean.Fulfillment
import com.garlenex.model.rest.bean.HalLinks
import com.garlenex.model.rest.bean.Hold
import com.garlenex.model.rest.bean.Show
import com.garlenex.testing.TestServer
import com.garlenex.testing.TestServer.server
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubserver.StubServer
import java.time.Duration

/**
 * The data layer against the replacement server: sign-in and a rejected session, holds and their
 * expiry at checkout, the root links, and listings narrowed by the selected facets.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RepositoryTest {
    /**
     * The Robolectric application, shared by the preferences and the repository so both read the
     * same stored token and server address.
     */
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var repository: Repository
    /**
     * A getter, not a stored value, so each read goes through ApiPreferences.getInstance again.
     */
    private val prefs get() = ApiPreferences.getInstance(context)

    @Before
    fun setUp() {
        // Runs first so that the repository fetched next talks to the test server.
        TestServer.pointAppAt(context)
        repository = Repository.getInstance(context)
    }

    /**
     * Blocks the test thread on the suspending login; with a wrong password the call throws, which
     * the first test expects.
     */
    private fun signIn(password: String = "tickets123") = runBlocking {
        repository.loginViaEmail("ada@example.com", password, TestServer.clientId, TestServer.clientSecret)
    }

    @Test
    fun signInStoresTheAccessTokenAndAWrongPasswordStoresNone() {
        // Starts signed out, since the Repository singleton can carry a session from an earlier
        // test.
        repository.logout()
        assertThrows(Exception::class.java) { signIn(password = "wrong") }
        assertNull(prefs.accessToken)
        assertFalse(repository.isLoggedIn)

        signIn()
        assertNotNull(prefs.accessToken)
        assertTrue(repository.isLoggedIn)
        assertEquals("ada@example.com", repository.getCurrentUser()?.email)
    }

    @Test
    fun aSessionTheServerRejectsLogsOut() {
        signIn()
        // Replaces the stored token with one the server does not know, so the next authenticated
        // call is refused.
        prefs.accessToken = "ended-session"

        // refreshUser must both throw UserUnauthorizedException and clear the session, as the next
        // two assertions check.
        assertThrows(UserUnauthorizedException::class.java) { runBlocking { repository.refreshUser() } }
        assertFalse(repository.isLoggedIn)
        assertNull(repository.getCurrentUser())
    }

    @Test
    fun aHoldIsBoughtWhileLiveAndRefusedOnceExpired() = runBlocking<Unit> {
        signIn()
        val show = repository.getShow(101)!!
        // Takes the first displayed offer of the show's first inventory; each hold below asks for
        // two of it.
        val offer = repository.getInventories(show.inventoriesLink)!!.inventories.first().offersDisplayed.first()
        val card = repository.getCreditCards()!!.creditCards.first()
        // Fixes every checkout argument except the hold, so the two checkouts differ only in
        // whether the hold has expired.
        fun checkout(hold: Hold?, show: Show) = runBlocking {
            repository.performCheckout(hold, show, Fulfillment("Ada", "Palmer"), card, null, false, emptyList(), null, 0, null, null, null)
        }

        val hold = repository.createHold(mapOf(offer.id to 2), null, false)!!
        assertEquals(hold.id, repository.getHold(hold.id, null)?.id)
        // a live hold gets past the expiry check to the billing service, which declines the unpaid card
        val declined = assertThrows(Exception::class.java) { checkout(hold, show) }
        assertTrue(declined.toString(), declined !is ExpiredHoldException && "Your card was declined" in declined.message.orEmpty())

        // With a 1 ms lifetime, the hold created next has expired once the 20 ms sleep ends, so
        // checkout must stop at the expiry check.
        server.setHoldLifetime(Duration.ofMillis(1))
        try {
            val expired = repository.createHold(mapOf(offer.id to 2), null, false)
            Thread.sleep(20)
            assertThrows(ExpiredHoldException::class.java) { checkout(expired, show) }
        } finally {
            // Puts back 30 minutes even when the assertion fails, since later tests share the
            // server.
            server.setHoldLifetime(Duration.ofMinutes(30))
        }
    }

    @Test
    fun rootLinksAreLoadedOnceAndRefreshedWithTheHeldOnesAsFallback() = runBlocking<Unit> {
        val api = GoldstarApi.getInstance()!!
        val self = "${server.baseUrl()}/"
        // Clearing the links makes the next call fetch the root; checkLoginMethod must load it,
        // giving the server root as the self link.
        api.halLinks = null
        repository.checkLoginMethod("ada@example.com")
        assertEquals(self, api.halLinks?.selfLink)
        // the server's Braintree vault link serves the client token
        assertTrue(String(java.util.Base64.getDecoder().decode(repository.getBraintreeToken()!!)).contains("\"configUrl\""))

        // Even with mock links held, fetchHalLinks must go to the server and return its root as
        // the self link.
        api.halLinks = HalLinks.createMockHalLinks()
        assertEquals(self, repository.fetchHalLinks()?.selfLink)

        val address = prefs.serverAddress
        // Starts a stub server on a free port and stops it at once, leaving a port that refuses
        // connections.
        val closed = StubServer.start(0).let { it.port().also { _ -> it.stop() } }
        prefs.serverAddress = "127.0.0.1:$closed"
        try {
            // With the server unreachable, the links already held come back; only when none are
            // held does the call throw.
            assertEquals(self, repository.fetchHalLinks()?.selfLink)
            api.halLinks = null
            assertThrows(Exception::class.java) { runBlocking { repository.fetchHalLinks() } }
        } finally {
            // Restores the address and fetches again so the API holds the real root links for
            // later tests.
            prefs.serverAddress = address
            repository.fetchHalLinks()
        }
    }

    @Test
    fun listingsAreNarrowedByTheSelectedFacets() = runBlocking<Unit> {
        // Maps each listing result to its event id; a null result gives an empty set.
        fun ids(result: com.garlenex.graphql.fragment.ListingResult?) =
            result?.results.orEmpty().map { Event(it.fragments.listingCard).id }.toSet()

        // Category 3 within territory 1 yields exactly events 3 and 6; without the territory, 9
        // and 12 must also appear.
        assertEquals(setOf(3, 6), ids(repository.getListingResults(categoryIds = listOf(3), territoryId = 1)))
        // no territory: concerts everywhere
        assertTrue(ids(repository.getListingResults(categoryIds = listOf(3))).containsAll(setOf(3, 9, 12)))
        // the map's north-east and south-west corners around San Francisco
        val inBox = ids(repository.getListingResults(boundsNE = 37.9 to -122.2, boundsSW = 37.6 to -122.6))
        // A non-empty box whose ids all fall in 1 to 6, so the bounds exclude events 9 and 12 seen
        // above.
        assertTrue(inBox.isNotEmpty())
        assertTrue((1..6).toSet().containsAll(inBox))
    }
}
