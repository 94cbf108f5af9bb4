/*
 * Writes the two Int variables of the venue listings query into the variables JSON object; both
 * are non-null and always written in a fixed order, and decoding variables is not supported.
 */
package com.garlenex.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.IntAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.garlenex.graphql.OtherListingsAtVenueQuery

/**
 * Formats [OtherListingsAtVenueQuery] into JSON object
 */
object OtherListingsAtVenueQuery_VariablesAdapter : Adapter<OtherListingsAtVenueQuery> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): OtherListingsAtVenueQuery {
    // Variables are only sent to the server and are never read back from JSON, so every call
    // throws.
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: OtherListingsAtVenueQuery) {
    writer.name("eventExcludeId")
    IntAdapter.toJson(writer, customScalarAdapters, value.eventExcludeId)
    writer.name("venueId")
    IntAdapter.toJson(writer, customScalarAdapters, value.venueId)
  }
}
