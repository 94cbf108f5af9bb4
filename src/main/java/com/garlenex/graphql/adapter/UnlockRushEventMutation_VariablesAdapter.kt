/*
 * Writes the variables of UnlockRushEventMutation as JSON, and only in that direction, since
 * fromJson always throws IllegalStateException. toJson writes the single event key and passes its
 * value to FindEventInput_InputAdapter through obj(), which opens and closes the nested input
 * object around that adapter's fields.
 */
package com.garlenex.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.garlenex.graphql.UnlockRushEventMutation
import com.garlenex.graphql.type.adapter.FindEventInput_InputAdapter

public object UnlockRushEventMutation_VariablesAdapter : Adapter<UnlockRushEventMutation> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      UnlockRushEventMutation {
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: UnlockRushEventMutation
  ) {
    writer.name("event")
    FindEventInput_InputAdapter.obj().toJson(writer, customScalarAdapters, value.event)
  }
}
