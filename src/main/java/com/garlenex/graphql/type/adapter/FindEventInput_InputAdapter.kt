/*
 * Writes the eventId and ttgId members of a FindEventInput into an already open JSON object, each
 * only when its Optional is Present; reading the type back throws.
 */
package com.garlenex.graphql.type.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableIntAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present
import com.garlenex.graphql.type.FindEventInput

object FindEventInput_InputAdapter : Adapter<FindEventInput> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): FindEventInput {
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: FindEventInput,
  ) {
    // With eventId = Present(5) and ttgId Absent, the output is just "eventId":5; if both are
    // Absent, this adapter adds no members to the object.
    if (value.eventId is Optional.Present) {
      writer.name("eventId")
      NullableIntAdapter.present().toJson(writer, customScalarAdapters, value.eventId)
    }
    if (value.ttgId is Optional.Present) {
      writer.name("ttgId")
      NullableIntAdapter.present().toJson(writer, customScalarAdapters, value.ttgId)
    }
  }
}
