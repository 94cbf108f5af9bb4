/*
 * Writes the eventExcludeId and artistId variables of OtherListingsForArtistQuery as JSON numbers,
 * in that order, for sending with the request.
 */
package com.garlenex.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.IntAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.garlenex.graphql.OtherListingsForArtistQuery

public object OtherListingsForArtistQuery_VariablesAdapter : Adapter<OtherListingsForArtistQuery> {
  public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): OtherListingsForArtistQuery {
    // Variables only travel outward, so reading them back always fails with IllegalStateException.
    throw IllegalStateException("Input type used in output position")
  }

  public override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: OtherListingsForArtistQuery,
  ) {
    // Each name is written before its value, since the writer needs the key before it can take the
    // Int.
    writer.name("eventExcludeId")
    IntAdapter.toJson(writer, customScalarAdapters, value.eventExcludeId)
    writer.name("artistId")
    IntAdapter.toJson(writer, customScalarAdapters, value.artistId)
  }
}
