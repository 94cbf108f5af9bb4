/*
 * Checks the listings view model's request building and the screen output that rests on it.
 * listings() signs in, shows home or listings in the main fragment and returns the driver with
 * that fragment's ListingsViewModel. A test then adds facets or sets sortMethodId or searchQuery,
 * and either inspects buildListingsRequest under runBlocking or calls loadListings(true), settles
 * and reads the titles from listingsState. Other tests read rendered cards, the repository's
 * recent searches and the rush button's label when signed out, locked and unlocked.
 */
package com.garlenex.browse

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.apollographql.apollo3.api.Input
import com.garlenex.R
import com.garlenex.graphql.type.FloatRangeArgument
import com.garlenex.repository.Repository
import com.garlenex.testing.AppDriver
import com.garlenex.testing.TestServer
import com.garlenex.ui.listings.FilterItem.Facet
import com.garlenex.ui.listings.ListingItem
import com.garlenex.ui.listings.ListingsViewModel
import com.garlenex.ui.listings.RecentSearchItem
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Calendar

/**
 * The rules the browse jobs rest on: which filters and sort the listings request carries (and so
 * what the server answers), one date range at a time, recent searches and the no-results state,
 * and the rush button's states.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class BrowseRulesTest {

    /**
     * Settles after showing home or listings so that the listings view model has loaded before the
     * tests read it.
     */
    private fun listings(): Pair<AppDriver, ListingsViewModel> {
        val app = AppDriver.signedIn()
        app.main().showHomeOrListings()
        app.settle()
        return app to app.main().listingsViewModel
    }

    /**
     * Only Listing entries are kept, and other item kinds are dropped; the !! requires a loaded
     * state.
     */
    private fun ListingsViewModel.titles() =
        listingsState.value!!.listingItems.filterIsInstance<ListingItem.Listing>().map { it.event.title }

    @Test
    fun facetsAndTheQueryAreSentOnlyWhenSelected() {
        val (app, vm) = listings()
        vm.addFilter(Facet.Category("Comedy", 2, null))
        vm.addFilter(Facet.Price("Under $20", -1.0, 20.0))
        vm.searchQuery = "Laugh"
        var request = runBlocking { vm.buildListingsRequest() }
        assertEquals(listOf(2), request.categoryIds)
        // The price facet's -1.0 lower bound is expected to be sent as an absent lower bound,
        // leaving only the 20.0 ceiling.
        assertEquals(listOf(FloatRangeArgument(Input.optional(null), Input.optional(20.0))), request.priceRanges)
        // Facets that aren't selected leave their field null, not an empty list.
        assertNull(request.venueIds)
        // the text counts only once the search facet is selected
        assertNull(request.query)
        vm.addFilter(Facet.SearchQuery("Laugh"))
        request = runBlocking { vm.buildListingsRequest() }
        assertEquals("Laugh", request.query)

        // Category 2, under $20 and "Laugh" together leave a single event.
        vm.loadListings(true)
        app.settle()
        assertEquals(listOf("Late Night Laughs"), vm.titles())
    }

    @Test
    fun oneDateRangeAtATimeAndClearingFallsBackToAnytime() {
        val (_, vm) = listings()
        val start = Calendar.getInstance().apply { set(2026, Calendar.DECEMBER, 3, 0, 0, 0) }
        val end = Calendar.getInstance().apply { set(2026, Calendar.DECEMBER, 9, 0, 0, 0) }
        val custom = Facet.Date.Custom(start, end)
        // Two dates in the same month and year collapse to one month with a day range.
        assertEquals("Dec 3 - 9, 2026", custom.name)
        vm.addFilter(custom)
        var dates = runBlocking { vm.buildListingsRequest() }.dateRanges!!
        assertEquals(listOf(start.time to end.time), dates.map { it!!.from to it.to })

        // Adding a second date facet replaces the custom range: one range remains, and it no
        // longer starts at the custom start.
        vm.addFilter(Facet.Date.Today())
        dates = runBlocking { vm.buildListingsRequest() }.dateRanges!!
        assertEquals(1, dates.size)
        assertNotEquals(start.time, dates.single()!!.from)

        // Clearing leaves Anytime as the single selected facet, and Anytime sends no date ranges
        // at all.
        vm.clearFilters()
        assertTrue(vm.selectedFacets.single() is Facet.Date.Anytime)
        assertNull(runBlocking { vm.buildListingsRequest() }.dateRanges)
    }

    @Test
    fun listingCardsShowTheDiscountButNotForFreeOrSoldOutEvents() {
        val (app, _) = listings()
        // Walks up from the title view to the card root, the direct child of the RecyclerView; the
        // cast fails if no RecyclerView is above it.
        fun card(title: String): View {
            var view: View = app.find(title)
            while (view.parent !is RecyclerView) view = view.parent as View
            return view
        }
        assertTrue(app.texts(card("Late Night Laughs")).containsAll(listOf("$12", "52% OFF")))
        // Puppet Parade is free ($0); neither it nor the sold-out event shows an "OFF" label.
        assertTrue("$0" in app.texts(card("Puppet Parade")))
        listOf("Puppet Parade", "Sold Out Songbook").forEach { title ->
            assertTrue(app.texts(card(title)).toString(), app.texts(card(title)).none { it.endsWith("OFF") })
        }
        val soldOutPrice = card("Sold Out Songbook").findViewById<TextView>(R.id.priceText)
        // Sold-out prices are drawn in the pure80 colour.
        assertEquals(app.activity.getColor(R.color.pure80), soldOutPrice.currentTextColor)
    }

    @Test
    fun sortMethodOrdersTheListings() {
        val (app, vm) = listings()
        vm.sortMethodId = "upcoming"
        vm.loadListings(true)
        app.settle()
        val byDate = vm.titles()
        vm.sortMethodId = "highest_rated"
        vm.loadListings(true)
        app.settle()
        // Both sorts return the same events, but not in the same order.
        assertEquals(byDate.toSet(), vm.titles().toSet())
        assertNotEquals(byDate, vm.titles())
    }

    @Test
    fun searchesAreRememberedUntilClearedAndNothingMatchedIsSaid() {
        val (app, vm) = listings()
        val repository = Repository.getInstance(app.activity)
        // Queries stored by the repository, with entries that lack a query dropped.
        fun recent() = runBlocking { repository.getRecentSearches() }.mapNotNull { it.query }

        vm.logSearchQuery("Puppet")
        app.settle()
        assertTrue(recent().toString(), "Puppet" in recent())
        assertTrue(vm.recentSearches.value!!.any { (it as? RecentSearchItem.Item)?.query == "Puppet" })

        // Clearing empties both the view model's list and the stored searches.
        vm.clearRecentSearches()
        app.settle()
        assertTrue(vm.recentSearches.value!!.isEmpty())
        assertTrue(recent().toString(), recent().isEmpty())

        app.tap("search_bar")
        app.type("et_search", "Zzyzx")
        // The empty state names both the query and the current city.
        assertTrue(app.texts().toString(), "No results for \"Zzyzx\" in San Francisco" in app.texts())
    }

    @Test
    fun rushButtonAsksToSignInThenToUnlockThenOpensRush() {
        // Launched with no sign-in, so the rush button asks for access.
        var app = AppDriver.launch().also { it.answerPermission(false) }
        app.main().showEvent(com.garlenex.model.rest.bean.Event(id = 7,
            self = com.garlenex.model.rest.hal.HALLink("${TestServer.server.baseUrl()}/events/7")))
        app.settle()
        assertTrue(app.texts().toString(), "Get access" in app.texts())

        app = AppDriver.signedIn()
        app.openEvent(7)
        assertTrue(app.texts().toString(), "Unlock now" in app.texts())
        // The unlock is made through the repository, and a new signed-in driver then reopens the
        // event to read the updated state.
        runBlocking { Repository.getInstance(app.activity).unlockRushForEvent(7) }
        app = AppDriver.signedIn()
        app.openEvent(7)
        assertTrue(app.texts().toString(), "Get Rush tickets" in app.texts())
        assertFalse("Unlock now" in app.texts())
    }
}
