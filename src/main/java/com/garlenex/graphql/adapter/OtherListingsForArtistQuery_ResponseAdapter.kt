/*
 * Decodes and re-encodes the response of the artist listings query through nested adapters: Data
 * reads the top-level listingsSearch object, ListingsSearch reads its results array, and Result
 * handles each element. A result is read once to find __typename and then read again by the
 * fragment adapter, so the results list uses buffered object adapters that support rewind.
 * Fragments repeats the __typename scan, rewinds, and passes the whole object to the shared
 * OtherListing fragment adapter, whose value becomes the result's fragment. Writing mirrors this,
 * with __typename first and then the fragment's own fields in the same object. A missing required
 * field throws rather than producing a partial model.
 */
package com.garlenex.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.obj
import com.garlenex.graphql.OtherListingsForArtistQuery
import com.garlenex.graphql.fragment.OtherListingImpl_ResponseAdapter

/**
 * Maps JSON responses to instances of [OtherListingsForArtistQuery]
 */
object OtherListingsForArtistQuery_ResponseAdapter {

  object Data : Adapter<OtherListingsForArtistQuery.Data> {
    private val RESPONSE_NAMES: List<String> = listOf(
      "listingsSearch"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): OtherListingsForArtistQuery.Data {
      var _listingsSearch: OtherListingsForArtistQuery.ListingsSearch? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // obj() consumes the braces around the ListingsSearch object, and if the key never
          // appears the variable stays null and the !! below throws.
          0 -> _listingsSearch = ListingsSearch.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return OtherListingsForArtistQuery.Data(
        listingsSearch = _listingsSearch!!
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: OtherListingsForArtistQuery.Data) {
      writer.name("listingsSearch")
      ListingsSearch.obj().toJson(writer, customScalarAdapters, value.listingsSearch)
    }
  }

  object ListingsSearch : Adapter<OtherListingsForArtistQuery.ListingsSearch> {
    private val RESPONSE_NAMES: List<String> = listOf(
      "results"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): OtherListingsForArtistQuery.ListingsSearch {
      var _results: List<OtherListingsForArtistQuery.Result>? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // The true flag reads each result into memory first; without it, the rewind calls in
          // Result and Fragments could not replay the object.
          0 -> _results = Result.obj(true).list().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return OtherListingsForArtistQuery.ListingsSearch(
        results = _results!!
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: OtherListingsForArtistQuery.ListingsSearch) {
      writer.name("results")
      // Writing uses the same adapter chain, so each result is emitted as its own JSON object
      // inside the array.
      Result.obj(true).list().toJson(writer, customScalarAdapters, value.results)
    }
  }

  object Result : Adapter<OtherListingsForArtistQuery.Result> {
    private val RESPONSE_NAMES: List<String> = listOf(
      "__typename"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): OtherListingsForArtistQuery.Result {
      var __typename: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // A result without __typename is rejected here with an IllegalStateException, before any
      // fragment parsing starts.
      check(__typename != null) { "__typename was not found" }

      var fragments: OtherListingsForArtistQuery.Result.Fragments
      // The loop read the whole buffered object, so rewinding puts the reader back at its first
      // key for Fragments.
      reader.rewind()

      fragments = Fragments.fromJson(reader, customScalarAdapters)
      return OtherListingsForArtistQuery.Result(
        __typename = __typename,
        fragments = fragments
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: OtherListingsForArtistQuery.Result) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      // Fragments writes no field name of its own; the fragment adapter appends its keys to this
      // result's open object.
      Fragments.toJson(writer, customScalarAdapters, value.fragments)
    }

    private object Fragments : Adapter<OtherListingsForArtistQuery.Result.Fragments> {
      private val RESPONSE_NAMES: List<String> = listOf(
        "__typename"
      )

      override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): OtherListingsForArtistQuery.Result.Fragments {
        var __typename: String? = null
        while (true) {
          when (reader.selectName(RESPONSE_NAMES)) {
            0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
            else -> break
          }
        }

        check(__typename != null) { "__typename was not found" }

        // The scan above consumed the object again, so this rewind lets the fragment adapter read
        // every field from the start.
        reader.rewind()
        val otherListing = OtherListingImpl_ResponseAdapter.OtherListing.fromJson(reader, customScalarAdapters)
        return OtherListingsForArtistQuery.Result.Fragments(
          otherListing
        )
      }

      override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: OtherListingsForArtistQuery.Result.Fragments) {
        OtherListingImpl_ResponseAdapter.OtherListing.toJson(writer, customScalarAdapters, value.otherListing)
      }
    }
  }
}
