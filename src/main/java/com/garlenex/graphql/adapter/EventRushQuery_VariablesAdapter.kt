/*
 * Writes the single eventId variable of EventRushQuery as a JSON name and integer value; reading
 * variables is not supported and throws IllegalStateException ("Input type used in output
 * position").
 */
package com.garlenex.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.IntAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.garlenex.graphql.EventRushQuery

object EventRushQuery_VariablesAdapter : Adapter<EventRushQuery> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      EventRushQuery {
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: EventRushQuery
  ) {
    writer.name("eventId")
    IntAdapter.toJson(writer, customScalarAdapters, value.eventId)
  }
}
