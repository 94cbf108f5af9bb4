/*
 * Serializes the search query's variables into the request's variables JSON object, and reading
 * them back is not supported. Each of the five optional variables is written only when it is
 * Optional.Present. An Absent variable leaves its key out entirely, while Present(null) writes an
 * explicit null. The three Boolean flags come after the optional ones and are always written, in a
 * fixed order.
 */
package com.garlenex.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.BooleanAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableIntAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.present
import com.garlenex.graphql.ListingsSearchQuery
import com.garlenex.graphql.type.adapter.Filters_InputAdapter
import com.garlenex.graphql.type.adapter.SortMethod_ResponseAdapter

/**
 * Formats [ListingsSearchQuery] into JSON object
 */
object ListingsSearchQuery_VariablesAdapter : Adapter<ListingsSearchQuery> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ListingsSearchQuery {
    // Variables only travel from client to server, so this adapter has no decoding path and every
    // call throws.
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: ListingsSearchQuery) {
    if (value.query is Optional.Present) {
      writer.name("query")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.query)}
    if (value.filters is Optional.Present) {
      writer.name("filters")
      // The filters object goes through the input-object adapter, and the nullable wrapper lets a
      // present null be written as JSON null instead of an object.
      Filters_InputAdapter.obj().nullable().present().toJson(writer, customScalarAdapters, value.filters)}
    if (value.page is Optional.Present) {
      writer.name("page")
      NullableIntAdapter.present().toJson(writer, customScalarAdapters, value.page)}
    if (value.perPage is Optional.Present) {
      writer.name("perPage")
      NullableIntAdapter.present().toJson(writer, customScalarAdapters, value.perPage)}
    if (value.sortBy is Optional.Present) {
      writer.name("sortBy")
      SortMethod_ResponseAdapter.nullable().present().toJson(writer, customScalarAdapters, value.sortBy)}
    // These flags are neither optional nor nullable, so every call writes all three keys.
    writer.name("withAggregates")
    BooleanAdapter.toJson(writer, customScalarAdapters, value.withAggregates)
    writer.name("listing")
    BooleanAdapter.toJson(writer, customScalarAdapters, value.listing)
    writer.name("full")
    BooleanAdapter.toJson(writer, customScalarAdapters, value.full)
  }
}
