package com.garlenex.browse

import android.content.Intent
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.hal.HALLink
import com.garlenex.testing.AppDriver
import com.garlenex.testing.TestServer
import com.garlenex.tickets.fragments as allFragments
import com.garlenex.ui.MainFragment
import com.garlenex.ui.checkout.CheckoutParentFragment
import com.garlenex.ui.detail.event.EventFragment
import com.garlenex.ui.detail.event.EventViewModel
import com.garlenex.ui.detail.venue.VenueFragment
import com.garlenex.ui.listings.ContentSection
import com.garlenex.ui.listings.HomeFragment
import com.garlenex.ui.listings.ListingsFragment
import com.garlenex.ui.rush.RushFragment
import com.garlenex.util.commitFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Browsing: listings, search, map and sort, home, event detail, reviews, share and showtimes,
 * rush, venue and tips, each once, from the launcher activity against the
 * replacement server.
 * Listings and home have no way in from the current screens (README "Ways in"): their tests start
 * where the code asks for them (a category link on the listings view model, the main container).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class BrowseJobsTest {

    @Test
    fun categoryLinkOpensListingsThenSortMapAndSearch() {
        val app = AppDriver.signedIn()
        val main = app.main()
        main.listingsViewModel.loadDeepLinkedCategory("${TestServer.server.baseUrl()}/category/2")
        app.settle()
        assertTrue(main.childFragmentManager.findFragmentById(MainFragment.containerId) is ListingsFragment)
        assertTrue(app.texts().toString(), "Late Night Laughs" in app.texts())
        assertFalse(app.texts().toString(), "The Lighthouse Keeper" in app.texts())

        app.tap("Sort")
        app.tap("Top rated")
        assertEquals("highest_rated", main.listingsViewModel.sortMethodId)

        // the map puts each venue's events on its own marker
        app.tap("Map")
        val markers = main.listingsViewModel.mapResult.value!!.listingItems
        assertTrue(markers.toString(), markers.keys.any { it.name == "Bayview Comedy Cellar" && it.latitude != 0.0 })
        app.back()

        app.tap("search_bar")
        // the date range picker opens (on the current month)
        app.tap("Select Date Range")
        assertTrue(app.texts().toString(), "Select dates" in app.texts())
        app.back()
        app.type("et_search", "Laugh")
        assertTrue(app.texts().toString(), "Late Night Laughs" in app.texts())
    }

    @Test
    fun homeShowsDiscoverySectionsAndOpensListings() {
        val app = AppDriver.signedIn()
        val main = app.main()
        main.childFragmentManager.commitFragment(HomeFragment(), MainFragment.containerId, addToBackStack = false)
        app.settle()
        assertTrue(main.isHomeShown)
        assertTrue(app.texts().toString(), "Picked for you" in app.texts() && "Browse by category" in app.texts())
        val home = main.childFragmentManager.findFragmentById(MainFragment.containerId) as HomeFragment
        assertTrue(home.homeViewModel.sections.value!!.first() is ContentSection.Promos)

        app.tap("See all events")
        assertTrue(main.isListingsShown)
    }

    @Test
    fun eventDetailShowsTheEventBuysAndShowsItsReviews() {
        // alan likes Late Night Laughs: opened from his ticket, which put it in the local
        // database, the event still shows his like
        TestServer.signIn("alan@example.com", "enigma42")
        val app = AppDriver.launch().apply { answerPermission(false); waitFor("Upcoming (") }
        app.tap("Late Night Laughs")
        app.tap("eventTitleLayout")
        val shown = ViewModelProvider(app.allFragments().last { it is EventFragment })[EventViewModel::class.java].eventLiveData.value
        assertTrue(shown?.title, shown?.star != null)
        app.back()
        app.back()
        app.openEvent(1)
        listOf("The Lighthouse Keeper", "Read all reviews", "Other events at Mission Playhouse").forEach {
            assertTrue(app.texts().toString(), it in app.texts())
        }
        app.tap("Read all reviews")
        assertTrue(app.texts().toString(), "Gripping from the first storm to the last." in app.texts())
        app.back()
        // shared, the event's title is the message's subject
        app.tap("action_share")
        val shared = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
        assertEquals("The Lighthouse Keeper", shared?.getStringExtra(Intent.EXTRA_SUBJECT))
        app.tap("Buy")
        assertTrue(app.fragments().any { it is CheckoutParentFragment })
    }

    @Test
    fun rushPicksAShowAndAQuantityThenChecksOut() {
        val app = AppDriver.signedIn()
        app.openEvent(8)
        app.tap("Get Rush tickets")
        // back closes the rush sheet and shows the event again
        app.back()
        assertTrue(app.fragments().none { it is RushFragment } && "Improv Jam" in app.texts())
        app.tap("Get Rush tickets")
        (app.find("showtimesLayout") as ViewGroup).getChildAt(0).performClick()
        app.settle()
        app.tap("2 tickets")
        assertTrue(app.fragments().any { it is CheckoutParentFragment })
    }

    @Test
    fun venueOpensFromTheEventWithItsAddressAndDirections() {
        val app = AppDriver.signedIn()
        app.openEvent(1)
        app.tap("aboutButton")
        assertTrue(app.fragments().any { it is VenueFragment })
        val texts = app.texts()
        assertTrue(texts.toString(), "Mission Playhouse" in texts && "Directions" in texts)
        assertTrue(texts.toString(), texts.any { it.startsWith("2800 Mission St") })
    }
}

internal fun AppDriver.fragments() =
    (activity as FragmentActivity).supportFragmentManager.fragments

internal fun AppDriver.main() = fragments().first { it is MainFragment } as MainFragment

/** Opens an event as the listings, search, map and home screens do (MainFragment.showEvent). */
internal fun AppDriver.openEvent(id: Int) {
    main().showEvent(Event(id = id, self = HALLink("${TestServer.server.baseUrl()}/events/$id")))
    settle()
}
