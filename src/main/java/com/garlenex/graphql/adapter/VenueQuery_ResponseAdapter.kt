/*
 * Converts the JSON response of VenueQuery to and from its Kotlin model, with one adapter object
 * per level: Data holds listingsSearch, ListingsSearch holds a list of results, each Result holds
 * an optional venue, and Venue hands its fields to the VenueResult fragment adapter. Reading walks
 * down this chain through obj() and list() wrappers, and writing mirrors it field by field. Venue
 * reads each buffered venue object more than once, so its reads depend on rewind() returning to
 * the start of that object.
 */
package com.garlenex.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.garlenex.graphql.VenueQuery
import com.garlenex.graphql.fragment.VenueResultImpl_ResponseAdapter

object VenueQuery_ResponseAdapter {
  object Data : Adapter<VenueQuery.Data> {
    /**
     * selectName returns the position of the matched name in this list, so index 0 means
     * listingsSearch.
     */
    private val responseNames = listOf("listingsSearch")

    override fun fromJson(
      reader: JsonReader,
      customScalarAdapters: CustomScalarAdapters,
    ): VenueQuery.Data {
      var listingsSearch: VenueQuery.ListingsSearch? = null

      // Each pass reads one listed field, and the loop ends as soon as selectName returns anything
      // other than index 0.
      while (true) {
        when (reader.selectName(responseNames)) {
          0 -> listingsSearch = ListingsSearch.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // If listingsSearch was absent, the variable stays null and !! throws NullPointerException
      // instead of building Data with a missing field.
      return VenueQuery.Data(
        listingsSearch = listingsSearch!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: VenueQuery.Data,
    ) {
      writer.name("listingsSearch")
      // obj() wraps the nested adapter with beginObject and endObject, so the value after the name
      // is written as a nested JSON object.
      ListingsSearch.obj().toJson(writer, customScalarAdapters, value.listingsSearch)
    }
  }

  object ListingsSearch : Adapter<VenueQuery.ListingsSearch> {
    private val responseNames = listOf("results")

    override fun fromJson(
      reader: JsonReader,
      customScalarAdapters: CustomScalarAdapters,
    ): VenueQuery.ListingsSearch {
      var results: List<VenueQuery.Result>? = null

      while (true) {
        when (reader.selectName(responseNames)) {
          // Neither the array nor its elements are wrapped in nullable(), so both must be present
          // and non-null.
          0 -> results = Result.obj().list().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // For an input of {} the results variable stays null, and !! throws NullPointerException
      // here.
      return VenueQuery.ListingsSearch(
        results = results!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: VenueQuery.ListingsSearch,
    ) {
      writer.name("results")
      Result.obj().list().toJson(writer, customScalarAdapters, value.results)
    }
  }

  object Result : Adapter<VenueQuery.Result> {
    private val responseNames = listOf("venue")

    override fun fromJson(
      reader: JsonReader,
      customScalarAdapters: CustomScalarAdapters,
    ): VenueQuery.Result {
      var venue: VenueQuery.Venue? = null

      while (true) {
        when (reader.selectName(responseNames)) {
          // obj(true) buffers the venue object in memory, which lets Venue.fromJson rewind over
          // it, and nullable() turns a JSON null into a Result whose venue is null.
          0 -> venue = Venue.obj(true).nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // venue stays null both when the field is JSON null and when it is absent.
      return VenueQuery.Result(
        venue = venue
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: VenueQuery.Result,
    ) {
      writer.name("venue")
      Venue.obj(true).nullable().toJson(writer, customScalarAdapters, value.venue)
    }
  }

  object Venue : Adapter<VenueQuery.Venue> {
    private val responseNames = listOf("__typename")

    override fun fromJson(
      reader: JsonReader,
      customScalarAdapters: CustomScalarAdapters,
    ): VenueQuery.Venue {
      var typename: String? = null

      while (true) {
        when (reader.selectName(responseNames)) {
          0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // A venue object without __typename fails here with IllegalStateException, before any
      // rewind.
      check(typename != null) {
        "__typename was not found"
      }

      // Read the same object again for the fragment fields
      reader.rewind()
      // Fragments starts again from the beginning of the object and parses __typename a second
      // time before passing the object on.
      val fragments = Fragments.fromJson(reader, customScalarAdapters)
      return VenueQuery.Venue(
        __typename = typename,
        fragments = fragments
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: VenueQuery.Venue,
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      // The fragment fields go directly into the venue object that obj() opened, right after
      // __typename, so the output is one flat object rather than a nested one.
      Fragments.toJson(writer, customScalarAdapters, value.fragments)
    }

    /**
     * Only Venue calls this, and only after the reader has been rewound to the start of the
     * object.
     */
    private object Fragments : Adapter<VenueQuery.Venue.Fragments> {
      private val responseNames = listOf("__typename")

      override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters,
      ): VenueQuery.Venue.Fragments {
        var typename: String? = null

        while (true) {
          when (reader.selectName(responseNames)) {
            0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
            else -> break
          }
        }
        check(typename != null) {
          "__typename was not found"
        }

        // The loop above consumed the object, so without this rewind VenueResult would start past
        // the fields it needs.
        reader.rewind()
        // The fragment is parsed for every venue, without any check on the type name.
        val venueResult = VenueResultImpl_ResponseAdapter.VenueResult.fromJson(reader, customScalarAdapters)
        return VenueQuery.Venue.Fragments(
          venueResult = venueResult
        )
      }

      override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: VenueQuery.Venue.Fragments,
      ) {
        // No field name is written here, so VenueResult's fields are added to the object that is
        // already open.
        VenueResultImpl_ResponseAdapter.VenueResult.toJson(writer, customScalarAdapters,
            value.venueResult)
      }
    }
  }
}
