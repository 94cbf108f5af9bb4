/*
 * Serializes a DateRangeArgument's two fields into the JSON object the caller has already opened,
 * delegating each date to whatever adapter the CustomScalarAdapters registry holds for the Date
 * scalar; reading one back is not supported.
 */
package com.garlenex.graphql.type.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.garlenex.graphql.type.Date
import com.garlenex.graphql.type.DateRangeArgument

object DateRangeArgument_InputAdapter : Adapter<DateRangeArgument> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): DateRangeArgument {
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: DateRangeArgument,
  ) {
    writer.name("from")
    // Unlike the Optional fields in sibling adapters, from and to have no presence check, so both
    // keys are written on every call.
    customScalarAdapters.responseAdapterFor<Any>(Date.type).toJson(writer, customScalarAdapters, value.from)
    writer.name("to")
    customScalarAdapters.responseAdapterFor<Any>(Date.type).toJson(writer, customScalarAdapters, value.to)
  }
}
