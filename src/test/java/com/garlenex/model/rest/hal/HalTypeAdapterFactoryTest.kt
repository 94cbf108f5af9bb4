/*
 * Parses one HAL-shaped event through JsonHelper. It checks that plain fields, question-mark keys,
 * _links hrefs and _embedded resources nested two levels deep all land in the Event bean.
 */
package com.garlenex.model.rest.hal

import com.garlenex.model.helper.JsonHelper
import com.garlenex.model.rest.bean.Event
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class HalTypeAdapterFactoryTest {

    @Test
    fun readsPlainFieldsLinksAndNestedEmbeddedResources() {
        // Keys ending in ? map to Boolean properties, and the self href uses escaped slashes while
        // the others do not.
        val json = """
            {"id": 7, "title": "Harbor Lights", "stars_count": 3, "lottery?": true,
             "_links": {"self": {"href": "http:\/\/127.0.0.1:3000\/events\/7"},
                        "venue_seating_chart": {"href": "http://127.0.0.1:3000/venues/2/chart"}},
             "_embedded": {
               "venue": {"id": 2, "name": "Pier Hall", "_links": {"tips": {"href": "http://127.0.0.1:3000/venues/2/tips"}}},
               "upcoming_shows": [
                 {"id": 11, "sold_out?": false, "_links": {"inventories": {"href": "http://127.0.0.1:3000/shows/11/inventories"}},
                  "_embedded": {"lotteries": [{"id": 1}]}},
                 {"id": 12, "sold_out?": true}
               ]
             }}
        """
        // The non-null assertion fails the test if parsing returns null.
        val event = JsonHelper.fromString(json, Event::class.java)!!

        assertEquals(7, event.id)
        assertEquals(3, event.starsCount)
        assertTrue(event.isLottery)
        // escaping backslashes are stripped from link hrefs
        assertEquals("http://127.0.0.1:3000/events/7", event.selfLink)
        assertEquals("http://127.0.0.1:3000/venues/2/chart", event.venueSeatingChartLink)
        // There is no reviews entry in _links, so its link reads as null.
        assertNull(event.reviewsLink)

        assertEquals("Pier Hall", event.venue?.name)
        assertEquals("http://127.0.0.1:3000/venues/2/tips", event.venue?.tips?.href)

        val shows = event.upcomingShows!!
        assertEquals(listOf(11, 12), shows.map { it.id })
        assertEquals("http://127.0.0.1:3000/shows/11/inventories", shows[0].inventoriesLink)
        // Show 11 has no lottery? key, only an embedded lotteries list, and still reads as a
        // lottery.
        assertTrue(shows[0].isLottery)
        assertTrue(shows[1].soldOut)
    }
}
