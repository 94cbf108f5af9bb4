/*
 * Writes the variables of the unsubscribeRushEvent mutation as JSON; reading them back is refused.
 * toJson emits a single event field, and FindEventInput_InputAdapter wrapped in obj() serializes
 * value.event as a nested object with its own braces.
 */
@file:Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
        "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
        "RedundantVisibilityModifier", "RedundantUnitReturnType", "RemoveRedundantQualifierName",
        "UNUSED_PARAMETER", "unused")

package com.garlenex.graphql.adapter

import com.apollographql.apollo3.api.obj
import com.garlenex.graphql.UnsubscribeRushEventMutation
import com.garlenex.graphql.type.adapter.FindEventInput_InputAdapter

object UnsubscribeRushEventMutation_VariablesAdapter :
    com.apollographql.apollo3.api.Adapter<UnsubscribeRushEventMutation> {
  override fun fromJson(reader: com.apollographql.apollo3.api.json.JsonReader,
      customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters):
      UnsubscribeRushEventMutation {
    // Every call throws, so this adapter can only write variables, never read them.
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(writer: com.apollographql.apollo3.api.json.JsonWriter,
      customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters,
      value: UnsubscribeRushEventMutation) {
    // There is no beginObject here, so the caller must already have opened the enclosing variables
    // object.
    writer.name("event")
    FindEventInput_InputAdapter.obj().toJson(writer, customScalarAdapters, value.event)
  }
}
