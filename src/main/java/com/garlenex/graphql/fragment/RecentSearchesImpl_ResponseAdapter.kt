/*
 * Reads and writes the RecentSearches fragment as JSON. The RecentSearches adapter handles the
 * results array and passes each element to the Result adapter through obj(). Both adapters work
 * inside an object the caller has already opened, and toJson writes fields in the same order
 * fromJson expects.
 */
package com.garlenex.graphql.fragment

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

@Suppress(names = ["UNCHECKED_CAST"])
object RecentSearchesImpl_ResponseAdapter {
  object RecentSearches : Adapter<com.garlenex.graphql.fragment.RecentSearches> {
    private val RESPONSE_NAMES: List<String> = listOf("results")

    /**
     * If results is missing, the loop ends without assigning it and the fragment holds a null
     * list.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.garlenex.graphql.fragment.RecentSearches {
      var results: List<com.garlenex.graphql.fragment.RecentSearches.Result?>? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // The chain matches List<Result?>?: the inner nullable() admits null elements and the
          // outer one a null list, so [null, {"query":"a"}] becomes listOf(null, Result("a")).
          0 -> results = Result.obj().nullable().list().nullable().fromJson(reader,
              customScalarAdapters)
          else -> break
        }
      }
      return com.garlenex.graphql.fragment.RecentSearches(
        results = results
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: com.garlenex.graphql.fragment.RecentSearches) {
      writer.name("results")
      Result.obj().nullable().list().nullable().toJson(writer, customScalarAdapters,
          value.results)
    }
  }

  object Result : Adapter<com.garlenex.graphql.fragment.RecentSearches.Result> {
    private val RESPONSE_NAMES: List<String> = listOf("query")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.garlenex.graphql.fragment.RecentSearches.Result {
      // query is optional, so a missing key leaves it null.
      var query: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> query = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return com.garlenex.graphql.fragment.RecentSearches.Result(
        query = query
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.garlenex.graphql.fragment.RecentSearches.Result,
    ) {
      // A null query is written as JSON null, not omitted.
      writer.name("query")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.query)
    }
  }
}
