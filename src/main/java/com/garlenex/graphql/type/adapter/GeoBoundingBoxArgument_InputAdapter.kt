/*
 * Writes a GeoBoundingBoxArgument as two nested point objects, topRight then bottomLeft, into the
 * object its caller has opened; reading is refused.
 */
package com.garlenex.graphql.type.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.garlenex.graphql.type.GeoBoundingBoxArgument

object GeoBoundingBoxArgument_InputAdapter : Adapter<GeoBoundingBoxArgument> {
  override fun fromJson(reader: JsonReader,
      customScalarAdapters: CustomScalarAdapters): GeoBoundingBoxArgument {
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: GeoBoundingBoxArgument,
  ) {
    writer.name("topRight")
    // obj() opens and closes a JSON object around GeoPointArgument_InputAdapter's lat and lon
    // members, giving "topRight":{"lat":...,"lon":...}; both corners have no presence check and
    // are always written.
    GeoPointArgument_InputAdapter.obj().toJson(writer, customScalarAdapters,
        value.topRight)
    writer.name("bottomLeft")
    GeoPointArgument_InputAdapter.obj().toJson(writer, customScalarAdapters,
        value.bottomLeft)
  }
}
