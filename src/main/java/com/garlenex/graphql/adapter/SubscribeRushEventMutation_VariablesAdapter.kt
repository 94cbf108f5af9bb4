/*
 * Writes the single event variable of SubscribeRushEventMutation as a JSON object, with obj()
 * adding the braces and FindEventInput_InputAdapter writing its contents; reading variables is not
 * supported.
 */
package com.garlenex.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.garlenex.graphql.SubscribeRushEventMutation
import com.garlenex.graphql.type.adapter.FindEventInput_InputAdapter

public object SubscribeRushEventMutation_VariablesAdapter : Adapter<SubscribeRushEventMutation> {
  public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      SubscribeRushEventMutation {
    // Variables only flow out with the request, so reading them fails at once.
    throw IllegalStateException("Input type used in output position")
  }

  public override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: SubscribeRushEventMutation,
  ) {
    writer.name("event")
    FindEventInput_InputAdapter.obj().toJson(writer, customScalarAdapters,
        value.event)
  }
}
