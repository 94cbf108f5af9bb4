/*
 * Writes the variables of DiscoveryFeedSectionContentQuery as JSON name/value pairs. The adapter
 * is used only for output, so reading throws IllegalStateException. Every variable is always
 * written except nextCursor, which is written only when it is present.
 */
package com.garlenex.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.BooleanAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.IntAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.optional
import com.garlenex.graphql.DiscoveryFeedSectionContentQuery

object DiscoveryFeedSectionContentQuery_VariablesAdapter :
    Adapter<DiscoveryFeedSectionContentQuery> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): DiscoveryFeedSectionContentQuery
      {
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: DiscoveryFeedSectionContentQuery
  ) {
    writer.name("name")
    StringAdapter.toJson(writer, customScalarAdapters, value.name)
    // Optional.Absent leaves the nextCursor key out entirely, while Optional.Present(null) writes
    // "nextCursor": null, so the two cases reach the JSON differently.
    if (value.nextCursor is Optional.Present) {
      writer.name("nextCursor")
      NullableStringAdapter.optional().toJson(writer, customScalarAdapters, value.nextCursor)
    }
    // territoryId, perPage, listing and full are non-optional and are always written, in this
    // order, after name and the optional cursor.
    writer.name("territoryId")
    IntAdapter.toJson(writer, customScalarAdapters, value.territoryId)
    writer.name("perPage")
    IntAdapter.toJson(writer, customScalarAdapters, value.perPage)
    writer.name("listing")
    BooleanAdapter.toJson(writer, customScalarAdapters, value.listing)
    writer.name("full")
    BooleanAdapter.toJson(writer, customScalarAdapters, value.full)
  }
}
