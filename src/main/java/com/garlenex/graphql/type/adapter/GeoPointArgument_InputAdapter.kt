/*
 * Writes a GeoPointArgument's lat and lon as plain JSON numbers inside an object its caller has
 * opened, such as the obj() wrapper in the bounding-box adapter; reading throws.
 */
package com.garlenex.graphql.type.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.DoubleAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.garlenex.graphql.type.GeoPointArgument

object GeoPointArgument_InputAdapter : Adapter<GeoPointArgument> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GeoPointArgument {
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: GeoPointArgument,
  ) {
    writer.name("lat")
    // DoubleAdapter takes a non-null Double, so both coordinates appear on every call with no null
    // or absence case.
    DoubleAdapter.toJson(writer, customScalarAdapters, value.lat)
    writer.name("lon")
    DoubleAdapter.toJson(writer, customScalarAdapters, value.lon)
  }
}
