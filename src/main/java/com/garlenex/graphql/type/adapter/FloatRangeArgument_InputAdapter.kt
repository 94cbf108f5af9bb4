/*
 * Serializes a FloatRangeArgument's optional from and to bounds as members of an already open
 * object, as used for the prices list in Filters; deserializing throws.
 */
package com.garlenex.graphql.type.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableDoubleAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present
import com.garlenex.graphql.type.FloatRangeArgument

object FloatRangeArgument_InputAdapter : Adapter<FloatRangeArgument> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): FloatRangeArgument {
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: FloatRangeArgument,
  ) {
    // Each bound is checked on its own, so a one-sided range is possible: from = Present(10.0)
    // with to Absent writes only "from":10.0, and Present(null) writes an explicit null.
    if (value.from is Optional.Present) {
      writer.name("from")
      NullableDoubleAdapter.present().toJson(writer, customScalarAdapters,
          value.from)
    }
    if (value.to is Optional.Present) {
      writer.name("to")
      NullableDoubleAdapter.present().toJson(writer, customScalarAdapters, value.to)
    }
  }
}
