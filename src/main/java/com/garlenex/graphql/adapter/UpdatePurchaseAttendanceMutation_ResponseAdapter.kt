/*
 * Reads and writes the JSON response of the updatePurchaseAttendance mutation, with one adapter
 * object per level. Data holds an optional updatePurchaseAttendance result; that result holds a
 * required errors list and an optional purchase; a purchase holds a required id and attended flag.
 * Each fromJson collects fields by name into locals in whatever order they arrive, then builds the
 * object. Each toJson writes its fields in a fixed order and relies on the obj() wrapper one level
 * up for the braces.
 */
@file:Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
        "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
        "RedundantVisibilityModifier", "RedundantUnitReturnType", "RemoveRedundantQualifierName",
        "UNUSED_PARAMETER", "unused")

package com.garlenex.graphql.adapter

import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.garlenex.graphql.UpdatePurchaseAttendanceMutation

object UpdatePurchaseAttendanceMutation_ResponseAdapter {
  object Data : com.apollographql.apollo3.api.Adapter<UpdatePurchaseAttendanceMutation.Data> {
    private val RESPONSE_NAMES: List<String> = listOf("updatePurchaseAttendance")

    override fun fromJson(reader: com.apollographql.apollo3.api.json.JsonReader,
            customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters):
            UpdatePurchaseAttendanceMutation.Data {
      var _updatePurchaseAttendance:
          UpdatePurchaseAttendanceMutation.UpdatePurchaseAttendance? = null
      // When the updatePurchaseAttendance key is missing, the loop ends with the local still null,
      // and Data carries a null result.
      loop@ while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _updatePurchaseAttendance =
              UpdatePurchaseAttendance.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break@loop
        }
      }
      return UpdatePurchaseAttendanceMutation.Data(
          updatePurchaseAttendance = _updatePurchaseAttendance
      )
    }

    override fun toJson(writer: com.apollographql.apollo3.api.json.JsonWriter,
        customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters,
        value: UpdatePurchaseAttendanceMutation.Data) {
      writer.name("updatePurchaseAttendance")
      UpdatePurchaseAttendance.obj().nullable().toJson(writer, customScalarAdapters, value.updatePurchaseAttendance)
    }
  }

  object UpdatePurchaseAttendance :
      com.apollographql.apollo3.api.Adapter<UpdatePurchaseAttendanceMutation.UpdatePurchaseAttendance> {
    /**
     * The position in this list is the index selectName returns: 0 for errors and 1 for purchase.
     */
    private val FIELD_NAMES: List<String> = listOf("errors", "purchase")

    override fun fromJson(reader: com.apollographql.apollo3.api.json.JsonReader,
            customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters):
            UpdatePurchaseAttendanceMutation.UpdatePurchaseAttendance {
      var _errors: List<String>? = null
      var _purchase: UpdatePurchaseAttendanceMutation.Purchase? = null
      loop@ while (true) {
        when (reader.selectName(FIELD_NAMES)) {
          // StringAdapter.list() reads a JSON array of strings, so an empty array gives an empty
          // list rather than null.
          0 -> _errors = com.apollographql.apollo3.api.StringAdapter.list().fromJson(reader, customScalarAdapters)
          1 -> _purchase = Purchase.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break@loop
        }
      }
      // The errors key must appear, or !! throws NullPointerException; purchase may be absent or
      // null.
      return UpdatePurchaseAttendanceMutation.UpdatePurchaseAttendance(
          errors = _errors!!,
          purchase = _purchase
      )
    }

    override fun toJson(writer: com.apollographql.apollo3.api.json.JsonWriter,
        customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters,
        value: UpdatePurchaseAttendanceMutation.UpdatePurchaseAttendance) {
      writer.name("errors")
      com.apollographql.apollo3.api.StringAdapter.list().toJson(writer, customScalarAdapters, value.errors)
      writer.name("purchase")
      Purchase.obj().nullable().toJson(writer, customScalarAdapters, value.purchase)
    }
  }

  object Purchase : com.apollographql.apollo3.api.Adapter<UpdatePurchaseAttendanceMutation.Purchase>
      {
    /**
     * Index 0 maps to id and 1 to attended, matching the when branches below.
     */
    private val FIELD_NAMES: List<String> = listOf("id", "attended")

    override fun fromJson(reader: com.apollographql.apollo3.api.json.JsonReader,
            customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters):
            UpdatePurchaseAttendanceMutation.Purchase {
      var _id: Int? = null
      var _attended: Boolean? = null
      loop@ while (true) {
        when (reader.selectName(FIELD_NAMES)) {
          0 -> _id = com.apollographql.apollo3.api.IntAdapter.fromJson(reader, customScalarAdapters)
          1 -> _attended = com.apollographql.apollo3.api.BooleanAdapter.fromJson(reader, customScalarAdapters)
          else -> break@loop
        }
      }
      // Both fields are required: for input {"id": 7} the attended local is still null, so !!
      // throws NullPointerException and no Purchase is built.
      return UpdatePurchaseAttendanceMutation.Purchase(
          id = _id!!,
          attended = _attended!!
      )
    }

    override fun toJson(writer: com.apollographql.apollo3.api.json.JsonWriter,
        customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters,
        value: UpdatePurchaseAttendanceMutation.Purchase) {
      // Both fields are always written, in the order id then attended, whatever order they were
      // read in.
      writer.name("id")
      com.apollographql.apollo3.api.IntAdapter.toJson(writer, customScalarAdapters, value.id)
      writer.name("attended")
      com.apollographql.apollo3.api.BooleanAdapter.toJson(writer, customScalarAdapters, value.attended)
    }
  }
}
