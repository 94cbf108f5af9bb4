/*
 * Serializes the variables of an AutoSuggestQuery into JSON for a request, writing each variable
 * as a name followed by its value. Only toJson does any work, so the adapter is one-way, and
 * absent optional variables are left out of the output entirely.
 */
package com.garlenex.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.BooleanAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.IntAdapter
import com.apollographql.apollo3.api.NullableIntAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present
import com.garlenex.graphql.AutoSuggestQuery

object AutoSuggestQuery_VariablesAdapter : Adapter<AutoSuggestQuery> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AutoSuggestQuery {
    // Variables are only ever written, so reading them back fails at once with
    // IllegalStateException.
    error("Input type used in output position")
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
      value: AutoSuggestQuery) {
    // An absent term writes nothing, while Present(null) writes "term": null; present() unwraps
    // the Optional before the nullable string adapter writes the inner value.
    if (value.term is Optional.Present) {
      writer.name("term")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.term)
    }
    // territoryId, listing and full are required, so they are written on every call.
    writer.name("territoryId")
    IntAdapter.toJson(writer, customScalarAdapters, value.territoryId)
    // Same rule as term: for first = Optional.Absent the key is skipped, and for Present(10) the
    // output holds "first": 10.
    if (value.first is Optional.Present) {
      writer.name("first")
      NullableIntAdapter.present().toJson(writer, customScalarAdapters, value.first)
    }
    writer.name("listing")
    BooleanAdapter.toJson(writer, customScalarAdapters, value.listing)
    writer.name("full")
    BooleanAdapter.toJson(writer, customScalarAdapters, value.full)
  }
}
