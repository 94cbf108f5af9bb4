/*
 * Writes the two variables of the updatePurchaseAttendance mutation, purchaseId as an int and
 * attended as a boolean, as fields of a JSON object the caller has already opened; reading them
 * back is refused.
 */
@file:Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
        "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
        "RedundantVisibilityModifier", "RedundantUnitReturnType", "RemoveRedundantQualifierName",
        "UNUSED_PARAMETER", "unused")

package com.garlenex.graphql.adapter

import com.garlenex.graphql.UpdatePurchaseAttendanceMutation

object UpdatePurchaseAttendanceMutation_VariablesAdapter :
    com.apollographql.apollo3.api.Adapter<UpdatePurchaseAttendanceMutation> {
  override fun fromJson(reader: com.apollographql.apollo3.api.json.JsonReader,
      customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters):
      UpdatePurchaseAttendanceMutation {
    // Every call throws IllegalStateException, so variables can be serialized here but never
    // deserialized.
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(writer: com.apollographql.apollo3.api.json.JsonWriter,
      customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters,
      value: UpdatePurchaseAttendanceMutation) {
    // Each name is followed at once by its value; writing two names in a row or dropping the name
    // call would produce malformed JSON.
    writer.name("purchaseId")
    com.apollographql.apollo3.api.IntAdapter.toJson(writer, customScalarAdapters, value.purchaseId)
    writer.name("attended")
    com.apollographql.apollo3.api.BooleanAdapter.toJson(writer, customScalarAdapters, value.attended)
  }
}
