/*
 * Converts the OtherListing fragment to and from JSON, with one Apollo adapter object per data
 * class. The top-level adapter reads fields by name from an object that is already open. It hands
 * the nested location and each date entry to the Location and AvailableDatesAndTime adapters
 * through obj(), which opens and closes those nested objects. Writing mirrors reading: each toJson
 * emits names and values in a fixed order and leaves the enclosing object to its caller.
 */
package com.garlenex.graphql.fragment

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.IntAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

@Suppress(names = ["UNCHECKED_CAST"])
object OtherListingImpl_ResponseAdapter {
  object OtherListing : Adapter<com.garlenex.graphql.fragment.OtherListing> {
    /**
     * A name's index in this list is its branch number in fromJson's when, so reordering the names
     * without renumbering the branches would store values in the wrong fields.
     */
    private val RESPONSE_NAMES: List<String> = listOf("id", "title", "titleAsText", "location", "url", "availableDatesAndTimes")

    /**
     * Keys may arrive in any order. An absent key leaves its field null, and a repeated key
     * overwrites the earlier value.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.garlenex.graphql.fragment.OtherListing {
      var id: Int? = null
      var title: String? = null
      var titleAsText: String? = null
      var location: com.garlenex.graphql.fragment.OtherListing.Location? = null
      var url: String? = null
      var availableDatesAndTimes: List<com.garlenex.graphql.fragment.OtherListing.AvailableDatesAndTime>? = null
      while (true) {
        // selectName yields the position of the next key in RESPONSE_NAMES, and any result outside
        // 0 to 5 ends the loop.
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> id = IntAdapter.fromJson(reader, customScalarAdapters)
          1 -> title = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          2 -> titleAsText = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          3 -> location = Location.obj().nullable().fromJson(reader, customScalarAdapters)
          4 -> url = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          // The outer nullable() lets the whole list be null. Elements have no nullable() wrapper,
          // so a null item is not accepted.
          5 -> availableDatesAndTimes = AvailableDatesAndTime.obj().list().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // id is the only required field: if the JSON had no id key, id!! throws a
      // NullPointerException here, after the object has been consumed.
      return com.garlenex.graphql.fragment.OtherListing(
        id = id!!,
        title = title,
        titleAsText = titleAsText,
        location = location,
        url = url,
        availableDatesAndTimes = availableDatesAndTimes
      )
    }

    /**
     * Null fields are written as JSON null rather than skipped, so reading the output back with
     * fromJson gives an equal object.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: com.garlenex.graphql.fragment.OtherListing) {
      writer.name("id")
      IntAdapter.toJson(writer, customScalarAdapters, value.id)
      writer.name("title")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.title)
      writer.name("titleAsText")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.titleAsText)
      writer.name("location")
      Location.obj().nullable().toJson(writer, customScalarAdapters, value.location)
      writer.name("url")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.url)
      writer.name("availableDatesAndTimes")
      AvailableDatesAndTime.obj().list().nullable().toJson(writer, customScalarAdapters,
          value.availableDatesAndTimes)
    }
  }

  object Location : Adapter<com.garlenex.graphql.fragment.OtherListing.Location> {
    private val RESPONSE_NAMES: List<String> = listOf("name", "region", "locality")

    /**
     * All three fields are optional, so an empty object yields a Location with every field null.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.garlenex.graphql.fragment.OtherListing.Location {
      var name: String? = null
      var region: String? = null
      var locality: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> name = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          1 -> region = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          2 -> locality = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return com.garlenex.graphql.fragment.OtherListing.Location(
        name = name,
        region = region,
        locality = locality
      )
    }

    /**
     * Emits only the three name/value pairs, because the parent's obj() wrapper opens and closes
     * the surrounding object.
     */
    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.garlenex.graphql.fragment.OtherListing.Location,
    ) {
      writer.name("name")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.name)
      writer.name("region")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.region)
      writer.name("locality")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.locality)
    }
  }

  object AvailableDatesAndTime : Adapter<com.garlenex.graphql.fragment.OtherListing.AvailableDatesAndTime> {
    private val RESPONSE_NAMES: List<String> = listOf("dateAndTime")

    /**
     * An object without dateAndTime, such as {}, produces AvailableDatesAndTime(null).
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.garlenex.graphql.fragment.OtherListing.AvailableDatesAndTime {
      var dateAndTime: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> dateAndTime = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return com.garlenex.graphql.fragment.OtherListing.AvailableDatesAndTime(
        dateAndTime = dateAndTime
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.garlenex.graphql.fragment.OtherListing.AvailableDatesAndTime,
    ) {
      writer.name("dateAndTime")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.dateAndTime)
    }
  }
}
