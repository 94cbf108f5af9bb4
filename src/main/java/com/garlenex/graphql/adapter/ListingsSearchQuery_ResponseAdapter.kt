/*
 * Parses the listings search response and writes the model back. The listingsSearch object is read
 * once for its __typename and then read again from the start by the ListingResult fragment
 * adapter. obj(true) buffers that object so that reader.rewind() can replay it, and both
 * ListingsSearch and its Fragments adapter rewind before handing the reader on. The resulting
 * model holds the typename beside a Fragments value that carries the parsed ListingResult.
 */
package com.garlenex.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.garlenex.graphql.ListingsSearchQuery
import com.garlenex.graphql.fragment.ListingResultImpl_ResponseAdapter

object ListingsSearchQuery_ResponseAdapter {
  object Data : Adapter<ListingsSearchQuery.Data> {
    private val RESPONSE_NAMES: List<String> = listOf("listingsSearch")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        ListingsSearchQuery.Data {
      var listingsSearch: ListingsSearchQuery.ListingsSearch? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // The true argument makes the wrapper buffer the object, and the rewind calls inside
          // ListingsSearch depend on that buffering.
          0 -> listingsSearch =
              ListingsSearch.obj(true).fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      return ListingsSearchQuery.Data(
        listingsSearch = listingsSearch!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: ListingsSearchQuery.Data,
    ) {
      writer.name("listingsSearch")
      ListingsSearch.obj(true).toJson(writer, customScalarAdapters, value.listingsSearch)
    }
  }

  object ListingsSearch : Adapter<ListingsSearchQuery.ListingsSearch> {
    /**
     * Only __typename is selected here. selectName skips every other field, and the fragment
     * adapter reads those fields after the rewind.
     */
    private val RESPONSE_NAMES: List<String> = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        ListingsSearchQuery.ListingsSearch {
      var __typename: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // check throws IllegalStateException when __typename is absent, before any fragment parsing
      // starts.
      check(__typename != null) { "__typename was not found" }

      // Fragments read the same object again from the start
      reader.rewind()
      val fragments = Fragments.fromJson(reader, customScalarAdapters)
      return ListingsSearchQuery.ListingsSearch(
        __typename,
        fragments
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: ListingsSearchQuery.ListingsSearch,
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      // Fragments writes no field name or braces of its own, so the fragment's fields land flat in
      // the same object beside __typename.
      Fragments.toJson(writer, customScalarAdapters, value.fragments)
    }

    /**
     * Fragments repeats the __typename read and check, then rewinds again so that ListingResult
     * starts at the first field of the object.
     */
    private object Fragments : Adapter<ListingsSearchQuery.ListingsSearch.Fragments> {
      private val RESPONSE_NAMES: List<String> = listOf("__typename")

      override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
          ListingsSearchQuery.ListingsSearch.Fragments {
        var __typename: String? = null

        while (true) {
          when (reader.selectName(RESPONSE_NAMES)) {
            0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
            else -> break
          }
        }

        check(__typename != null) { "__typename was not found" }

        reader.rewind()
        // ListingResult is called without obj(), so it reads fields directly from the object that
        // the outer buffered wrapper already opened.
        val listingResult = ListingResultImpl_ResponseAdapter.ListingResult.fromJson(reader,
            customScalarAdapters)
        return ListingsSearchQuery.ListingsSearch.Fragments(
          listingResult
        )
      }

      override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        `value`: ListingsSearchQuery.ListingsSearch.Fragments,
      ) {
        // Writing delegates entirely to ListingResult, whose fields go into the object already
        // opened by the caller.
        ListingResultImpl_ResponseAdapter.ListingResult.toJson(writer, customScalarAdapters, value.listingResult)
      }
    }
  }
}
