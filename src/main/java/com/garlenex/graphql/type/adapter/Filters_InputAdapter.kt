/*
 * Writes a Filters value as JSON object members, one key per field, skipping any field that is
 * Optional.Absent. The caller must already have opened the object, such as through obj() in a
 * parent adapter, because toJson emits only names and values. List-valued fields go through list()
 * and nullable(), so a Present(null) is written as a JSON null while Absent leaves the key out
 * altogether. Nested range and bounding-box entries are handed to their own input adapters wrapped
 * in obj(), which opens and closes an object per element.
 */
package com.garlenex.graphql.type.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.IntAdapter
import com.apollographql.apollo3.api.NullableBooleanAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.present
import com.garlenex.graphql.type.Filters

object Filters_InputAdapter : Adapter<Filters> {
  /**
   * Filters is only ever written out, so reading one back from JSON is refused with an exception.
   */
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Filters {
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: Filters,
  ) {
    // Example: artists = Present(listOf(3, 7)) writes "artists":[3,7], Present(null) writes
    // "artists":null, and Absent writes nothing.
    if (value.artists is Optional.Present) {
      writer.name("artists")
      // present() unwraps the Optional, nullable() handles the null case, and list() writes each
      // Int as an array element.
      IntAdapter.list().nullable().present().toJson(writer,
          customScalarAdapters, value.artists)
    }
    if (value.boundingBox is Optional.Present) {
      writer.name("boundingBox")
      // Each bounding box becomes its own object in the array because obj() wraps every element's
      // output from GeoBoundingBoxArgument_InputAdapter in braces.
      GeoBoundingBoxArgument_InputAdapter.obj().list().nullable().present().toJson(writer, customScalarAdapters, value.boundingBox)
    }
    if (value.categories is Optional.Present) {
      writer.name("categories")
      IntAdapter.list().nullable().present().toJson(writer,
          customScalarAdapters, value.categories)
    }
    if (value.excludeCategories is Optional.Present) {
      writer.name("excludeCategories")
      IntAdapter.list().nullable().present().toJson(writer,
          customScalarAdapters, value.excludeCategories)
    }
    if (value.dates is Optional.Present) {
      writer.name("dates")
      DateRangeArgument_InputAdapter.obj().list().nullable().present().toJson(writer, customScalarAdapters, value.dates)
    }
    if (value.distributionChannels is Optional.Present) {
      writer.name("distributionChannels")
      IntAdapter.list().nullable().present().toJson(writer,
          customScalarAdapters, value.distributionChannels)
    }
    if (value.events is Optional.Present) {
      writer.name("events")
      IntAdapter.list().nullable().present().toJson(writer,
          customScalarAdapters, value.events)
    }
    if (value.excludeEvents is Optional.Present) {
      writer.name("excludeEvents")
      IntAdapter.list().nullable().present().toJson(writer,
          customScalarAdapters, value.excludeEvents)
    }
    if (value.fulfillmentMethods is Optional.Present) {
      writer.name("fulfillmentMethods")
      StringAdapter.list().nullable().present().toJson(writer,
          customScalarAdapters, value.fulfillmentMethods)
    }
    if (value.ids is Optional.Present) {
      writer.name("ids")
      IntAdapter.list().nullable().present().toJson(writer,
          customScalarAdapters, value.ids)
    }
    if (value.neighborhoods is Optional.Present) {
      writer.name("neighborhoods")
      StringAdapter.list().nullable().present().toJson(writer,
          customScalarAdapters, value.neighborhoods)
    }
    if (value.prices is Optional.Present) {
      writer.name("prices")
      FloatRangeArgument_InputAdapter.obj().list().nullable().present().toJson(writer, customScalarAdapters, value.prices)
    }
    if (value.territories is Optional.Present) {
      writer.name("territories")
      IntAdapter.list().nullable().present().toJson(writer,
          customScalarAdapters, value.territories)
    }
    if (value.venues is Optional.Present) {
      writer.name("venues")
      IntAdapter.list().nullable().present().toJson(writer,
          customScalarAdapters, value.venues)
    }
    if (value.viewedEvents is Optional.Present) {
      writer.name("viewedEvents")
      // viewedEvents is a single nullable Boolean rather than a list, so it has no list() layer.
      NullableBooleanAdapter.present().toJson(writer, customScalarAdapters, value.viewedEvents)
    }
  }
}
