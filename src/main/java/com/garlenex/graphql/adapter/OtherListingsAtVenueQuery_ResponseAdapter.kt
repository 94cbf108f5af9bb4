/*
 * Decodes and re-encodes the response of the venue listings query, nesting Data, ListingsSearch
 * and Result adapters to match the JSON tree down to each result object. Each result is parsed
 * twice, so results are read with a buffered object adapter. Result first scans for __typename and
 * rewinds; Fragments then scans for __typename again, rewinds once more and hands the whole object
 * to the shared OtherListing fragment adapter. On write, Result emits __typename and lets the
 * fragment adapter add its fields to the same open object. A missing required field fails at a
 * non-null assertion or a check.
 */
package com.garlenex.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.obj
import com.garlenex.graphql.OtherListingsAtVenueQuery
import com.garlenex.graphql.fragment.OtherListingImpl_ResponseAdapter

/**
 * Maps JSON responses to instances of [OtherListingsAtVenueQuery]
 */
object OtherListingsAtVenueQuery_ResponseAdapter {

  object Data : Adapter<OtherListingsAtVenueQuery.Data> {
    private val RESPONSE_NAMES: List<String> = listOf(
      "listingsSearch"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): OtherListingsAtVenueQuery.Data {
      var _listingsSearch: OtherListingsAtVenueQuery.ListingsSearch? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // The search object is required, so if its key never appears the variable stays null and
          // the !! below throws.
          0 -> _listingsSearch = ListingsSearch.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return OtherListingsAtVenueQuery.Data(
        listingsSearch = _listingsSearch!!
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: OtherListingsAtVenueQuery.Data) {
      writer.name("listingsSearch")
      ListingsSearch.obj().toJson(writer, customScalarAdapters, value.listingsSearch)
    }
  }

  object ListingsSearch : Adapter<OtherListingsAtVenueQuery.ListingsSearch> {
    private val RESPONSE_NAMES: List<String> = listOf(
      "results"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): OtherListingsAtVenueQuery.ListingsSearch {
      var _results: List<OtherListingsAtVenueQuery.Result>? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // Passing true buffers each result object in memory, which is what allows the
          // reader.rewind() calls in Result and Fragments to replay it.
          0 -> _results = Result.obj(true).list().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return OtherListingsAtVenueQuery.ListingsSearch(
        results = _results!!
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: OtherListingsAtVenueQuery.ListingsSearch) {
      writer.name("results")
      Result.obj(true).list().toJson(writer, customScalarAdapters, value.results)
    }
  }

  object Result : Adapter<OtherListingsAtVenueQuery.Result> {
    private val RESPONSE_NAMES: List<String> = listOf(
      "__typename"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): OtherListingsAtVenueQuery.Result {
      var __typename: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // Without a __typename the result cannot be matched to its fragment, so decoding stops here
      // with an IllegalStateException.
      check(__typename != null) { "__typename was not found" }

      var fragments: OtherListingsAtVenueQuery.Result.Fragments
      // The loop above read through to the end of the object, so rewinding returns to its start
      // and Fragments can read every key again, including any that came before __typename.
      reader.rewind()

      fragments = Fragments.fromJson(reader, customScalarAdapters)
      return OtherListingsAtVenueQuery.Result(
        __typename = __typename,
        fragments = fragments
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: OtherListingsAtVenueQuery.Result) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      // No field name is written here, because the fragment adapter writes its own keys into the
      // object already opened for this result.
      Fragments.toJson(writer, customScalarAdapters, value.fragments)
    }

    private object Fragments : Adapter<OtherListingsAtVenueQuery.Result.Fragments> {
      private val RESPONSE_NAMES: List<String> = listOf(
        "__typename"
      )

      override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): OtherListingsAtVenueQuery.Result.Fragments {
        var __typename: String? = null
        while (true) {
          when (reader.selectName(RESPONSE_NAMES)) {
            0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
            else -> break
          }
        }

        check(__typename != null) { "__typename was not found" }

        // This loop also read to the end of the buffered object, so a second rewind is needed
        // before the fragment adapter starts.
        reader.rewind()
        val otherListing = OtherListingImpl_ResponseAdapter.OtherListing.fromJson(reader, customScalarAdapters)
        return OtherListingsAtVenueQuery.Result.Fragments(
          otherListing
        )
      }

      override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: OtherListingsAtVenueQuery.Result.Fragments) {
        OtherListingImpl_ResponseAdapter.OtherListing.toJson(writer, customScalarAdapters, value.otherListing)
      }
    }
  }
}
