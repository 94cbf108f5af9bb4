/*
 * Serializes the variables of VenueQuery, writing only the id variable as an Int, and does not
 * support reading them back.
 */
package com.garlenex.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.IntAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.garlenex.graphql.VenueQuery

object VenueQuery_VariablesAdapter : Adapter<VenueQuery> {
  override fun fromJson(
    reader: JsonReader,
    customScalarAdapters: CustomScalarAdapters,
  ): VenueQuery {
    // This throws on every call, so this adapter can never rebuild a VenueQuery from JSON.
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: VenueQuery,
  ) {
    // No beginObject is called here, so an enclosing object must already be open on the writer.
    writer.name("id")
    IntAdapter.toJson(writer, customScalarAdapters, value.id)
  }
}
