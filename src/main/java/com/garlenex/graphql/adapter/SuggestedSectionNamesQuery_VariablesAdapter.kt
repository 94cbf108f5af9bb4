/*
 * Writes the variables of SuggestedSectionNamesQuery as JSON, and supports only that direction,
 * because fromJson always throws IllegalStateException. toJson writes the single territoryId key
 * with its Int value, leaving the enclosing object's braces to the caller.
 */
package com.garlenex.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.IntAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.garlenex.graphql.SuggestedSectionNamesQuery

public object SuggestedSectionNamesQuery_VariablesAdapter : Adapter<SuggestedSectionNamesQuery> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      SuggestedSectionNamesQuery {
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: SuggestedSectionNamesQuery
  ) {
    writer.name("territoryId")
    IntAdapter.toJson(writer, customScalarAdapters, value.territoryId)
  }
}
