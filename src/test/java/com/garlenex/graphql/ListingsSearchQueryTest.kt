/*
 * Checks the Apollo adapters of ListingsSearchQuery without a network. One query instance, with a
 * mix of present and absent optional arguments, is used both ways. writesVariables compares its
 * variables map with the expected JSON shape. readsAnswer parses the ANSWER text built in the
 * companion, checks fields through the listingResult and listingCard fragments, then composes the
 * parsed Data back to JSON and parses it again.
 */
package com.garlenex.graphql

import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.composeJsonResponse
import com.apollographql.apollo3.api.json.buildJsonString
import com.apollographql.apollo3.api.parseJsonResponse
import com.apollographql.apollo3.api.variables
import com.garlenex.graphql.fragment.ListingResult
import com.garlenex.graphql.type.Filters
import com.garlenex.graphql.type.FloatRangeArgument
import com.garlenex.graphql.type.GeoBoundingBoxArgument
import com.garlenex.graphql.type.GeoPointArgument
import com.garlenex.graphql.type.SortMethod
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/**
 * ListingsSearchQuery's generated adapters: variables written as the request sends them, and an
 * answer shaped as the replacement server gives it read into Data (and written back unchanged).
 */
class ListingsSearchQueryTest {
  /**
   * page is Optional.Absent, so it must not appear in the variables at all, while the plain
   * Booleans are always written.
   */
  private val query = ListingsSearchQuery(
    query = Optional.Present("jazz"),
    filters = Optional.Present(Filters(
      boundingBox = Optional.Present(listOf(GeoBoundingBoxArgument(GeoPointArgument(40.9, -73.7), GeoPointArgument(40.5, -74.2)))),
      categories = Optional.Present(listOf(7)),
      prices = Optional.Present(listOf(FloatRangeArgument(from = Optional.Present(15.0)))),
    )),
    page = Optional.Absent,
    perPage = Optional.Present(20),
    sortBy = Optional.Present(SortMethod.upcoming),
    withAggregates = true,
    listing = false,
    full = true,
  )

  @Test
  fun writesVariables() {
    // The first point of the box is written as topRight and the second as bottomLeft. The price
    // range given only from writes only from, and the sort method is written by its name.
    assertEquals(
      mapOf(
        "query" to "jazz",
        "filters" to mapOf(
          "boundingBox" to listOf(mapOf("topRight" to mapOf("lat" to 40.9, "lon" to -73.7), "bottomLeft" to mapOf("lat" to 40.5, "lon" to -74.2))),
          "categories" to listOf(7),
          "prices" to listOf(mapOf("from" to 15.0)),
        ),
        "perPage" to 20,
        "sortBy" to "upcoming",
        "withAggregates" to true,
        "listing" to false,
        "full" to true,
      ),
      query.variables(CustomScalarAdapters.Empty).valueMap,
    )
  }

  @Test
  fun readsAnswer() {
    // dataAssertNoErrors throws when the answer carries errors or no data.
    val data = query.parseJsonResponse(ANSWER).dataAssertNoErrors
    val result = data.listingsSearch.fragments.listingResult
    assertEquals(2, result.total)
    assertNull(result.nextPage)
    // Which inline fragment is filled follows __typename: this result is a Listing, so asListing
    // is set and asEvent is null, and the next result is the reverse.
    val listing = result.results[0].fragments.listingCard!!
    assertEquals("Listing", listing.__typename)
    assertEquals("Jazz Night", listing.title)
    assertEquals(false, listing.soldOut)
    assertEquals(11, listing.asListing!!.id)
    // A delta of 0.0 asks for the exact latitude from the JSON.
    assertEquals(40.7, listing.asListing!!.location!!.latitude!!, 0.0)
    assertNull(listing.asEvent)
    val event = result.results[1].fragments.listingCard!!
    assertEquals(12, event.asEvent!!.id)
    assertEquals("Blue Note", event.asEvent!!.location!!.name)
    assertNull(event.asListing)
    // The answer also carries neighborhoods and venues, but only categories and price ranges are
    // compared here.
    val aggregates = result.globalAggregates!!
    assertEquals(listOf(ListingResult.Category(7, "Music", "music")), aggregates.categories)
    // The open-ended 50-* range reads its null to as null.
    assertEquals(listOf(ListingResult.PriceRange("15-30", 15.0, 30.0), ListingResult.PriceRange("50-*", 50.0, null)), aggregates.priceRanges)

    // What the adapters write reads back as the same Data.
    val written = buildJsonString { query.composeJsonResponse(this, data) }
    assertEquals(data, query.parseJsonResponse(written).dataAssertNoErrors)
  }

  private companion object {
    /**
     * Builds one result object; ${'$'} yields a literal dollar sign in the raw string, so the
     * prices read $40.00 and $20.00.
     */
    fun card(type: String, id: Int, title: String, venue: String, lat: Double, lon: Double) = """
      {"__typename": "$type", "id": $id, "imageUrl": "http://localhost/media/event/$id.png", "title": "$title",
       "titleAsText": "$title", "headlineAsHtml": "<p>$title live</p>", "headlineAsText": "$title live",
       "soldOut": false, "fullPrice": "${'$'}40.00", "ourPrice": "${'$'}20.00", "url": "http://localhost/events/$id",
       "location": {"name": "$venue", "region": "NY", "locality": "New York", "latitude": $lat, "longitude": $lon}}"""

    /**
     * total is 2 to match the two results, and nextPage is null, which readsAnswer asserts.
     */
    val ANSWER = """
      {"data": {"listingsSearch": {"__typename": "Results", "total": 2, "perPage": 20, "totalPages": 1, "nextPage": null,
        "results": [${card("Listing", 11, "Jazz Night", "Village Vanguard", 40.7, -74.0)},
                    ${card("Event", 12, "Late Set", "Blue Note", 40.73, -74.0)}],
        "globalAggregates": {"categories": [{"key": 7, "name": "Music", "slug": "music"}],
          "neighborhoods": [{"key": "Greenwich Village"}],
          "priceRanges": [{"key": "15-30", "from": 15.0, "to": 30.0}, {"key": "50-*", "from": 50.0, "to": null}],
          "venues": [{"key": 3, "name": "Village Vanguard"}]}}}}"""
  }
}
