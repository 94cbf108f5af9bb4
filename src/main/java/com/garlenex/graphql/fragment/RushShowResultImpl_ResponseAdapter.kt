/*
 * Converts a show fragment between JSON and RushShowResult using Apollo adapters. Reading walks
 * the object key by key and sends each key, by its position in RESPONSE_NAMES, to a scalar,
 * custom-scalar or list adapter; the data class is built once selectName reports no further listed
 * key. Each offer is read three times from one buffered object: Offer takes __typename and
 * rewinds, Fragments takes it again and rewinds, then OfferResult's adapter reads the rest.
 * Writing emits the fields in a fixed order and leaves the enclosing braces to the caller.
 */
package com.garlenex.graphql.fragment

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableAnyAdapter
import com.apollographql.apollo3.api.NullableIntAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import java.util.Date

internal object RushShowResultImpl_ResponseAdapter {
  internal object RushShowResult : Adapter<com.garlenex.graphql.fragment.RushShowResult> {
    /**
     * Positions here are the branch numbers in fromJson's when, so inserting or reordering a name
     * without renumbering those branches would store values in the wrong fields.
     */
    private val RESPONSE_NAMES: List<String> = listOf(
      "id",
      "fuzzyTime",
      "admissionType",
      "calendarDateAndTime",
      "localShowTime",
      "dayOfWeek",
      "daypart",
      "onDate",
      "minOurPrice",
      "offers"
    )

    /**
     * Each field starts null and keeps the last value read, so a repeated key overwrites the
     * earlier one, and a key absent from the JSON leaves its optional field null.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.garlenex.graphql.fragment.RushShowResult {
      var id: Int? = null
      var fuzzyTime: String? = null
      var admissionType: String? = null
      var calendarDateAndTime: String? = null
      var localShowTime: String? = null
      var dayOfWeek: String? = null
      var daypart: String? = null
      var onDate: Date? = null
      var minOurPrice: Any? = null
      var offers: List<com.garlenex.graphql.fragment.RushShowResult.Offer>? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> id = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          1 -> fuzzyTime = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          2 -> admissionType = StringAdapter.fromJson(reader, customScalarAdapters)
          3 -> calendarDateAndTime = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          4 -> localShowTime = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          5 -> dayOfWeek = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          6 -> daypart = StringAdapter.fromJson(reader, customScalarAdapters)
          // The Date conversion comes from the adapter that customScalarAdapters holds for the
          // schema's Date scalar; nullable wraps it so a JSON null stays null.
          7 -> onDate = customScalarAdapters.responseAdapterFor<Date>(com.garlenex.graphql.type.Date.type).nullable().fromJson(reader, customScalarAdapters)
          // minOurPrice has no fixed type: whatever JSON value arrives here, whether number,
          // string, object or list, is kept as the adapter reads it.
          8 -> minOurPrice = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
          // obj(true) reads each offer into a buffer, which the rewind calls in Offer and
          // Fragments depend on; list and nullable accept either an array or a JSON null.
          9 -> offers = Offer.obj(true).list().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // admissionType and daypart are required: if either key never appeared, the !! throws
      // NullPointerException instead of building a partial result.
      return com.garlenex.graphql.fragment.RushShowResult(
        id = id,
        fuzzyTime = fuzzyTime,
        admissionType = admissionType!!,
        calendarDateAndTime = calendarDateAndTime,
        localShowTime = localShowTime,
        dayOfWeek = dayOfWeek,
        daypart = daypart!!,
        onDate = onDate,
        minOurPrice = minOurPrice,
        offers = offers
      )
    }

    /**
     * Writes name-value pairs only, with no beginObject or endObject, so the caller must already
     * have opened the object; null fields are written as JSON null.
     */
    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.garlenex.graphql.fragment.RushShowResult
    ) {
      writer.name("id")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.id)
      writer.name("fuzzyTime")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.fuzzyTime)
      writer.name("admissionType")
      StringAdapter.toJson(writer, customScalarAdapters, value.admissionType)
      writer.name("calendarDateAndTime")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.calendarDateAndTime)
      writer.name("localShowTime")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.localShowTime)
      writer.name("dayOfWeek")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.dayOfWeek)
      writer.name("daypart")
      StringAdapter.toJson(writer, customScalarAdapters, value.daypart)
      writer.name("onDate")
      customScalarAdapters.responseAdapterFor<Date>(com.garlenex.graphql.type.Date.type).nullable().toJson(writer, customScalarAdapters, value.onDate)
      writer.name("minOurPrice")
      NullableAnyAdapter.toJson(writer, customScalarAdapters, value.minOurPrice)
      writer.name("offers")
      Offer.obj(true).list().nullable().toJson(writer, customScalarAdapters, value.offers)
    }
  }

  internal object Offer : Adapter<com.garlenex.graphql.fragment.RushShowResult.Offer> {
    private val RESPONSE_NAMES: List<String> = listOf(
      "__typename"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.garlenex.graphql.fragment.RushShowResult.Offer {
      var __typename: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // An offer without __typename fails here with an IllegalStateException carrying this
      // message, before any fragment parsing starts.
      check(__typename != null) {
        "__typename was not found"
      }

      // The fragment fields are read from the same object, so start it over
      reader.rewind()
      val fragments = Fragments.fromJson(reader, customScalarAdapters)
      return com.garlenex.graphql.fragment.RushShowResult.Offer(
        __typename = __typename,
        fragments = fragments
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.garlenex.graphql.fragment.RushShowResult.Offer
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      // The fragment's fields go into the same JSON object right after __typename, because the obj
      // wrapper around this adapter supplies the braces.
      Fragments.toJson(writer, customScalarAdapters, value.fragments)
    }

    /**
     * Its own __typename pass only checks that the key exists; the value is discarded, and the
     * fragment data keeps just offerResult.
     */
    private object Fragments : Adapter<com.garlenex.graphql.fragment.RushShowResult.Offer.Fragments> {
      private val RESPONSE_NAMES: List<String> = listOf(
        "__typename"
      )

      override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.garlenex.graphql.fragment.RushShowResult.Offer.Fragments {
        var __typename: String? = null
        while (true) {
          when (reader.selectName(RESPONSE_NAMES)) {
            0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
            else -> break
          }
        }
        check(__typename != null) {
          "__typename was not found"
        }

        // This second rewind is needed because the typename pass above consumed keys, and
        // OfferResult's adapter must start from the first key to see all of its fields.
        reader.rewind()
        val offerResult = OfferResultImpl_ResponseAdapter.OfferResult.fromJson(reader, customScalarAdapters)
        return com.garlenex.graphql.fragment.RushShowResult.Offer.Fragments(
          offerResult = offerResult
        )
      }

      override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: com.garlenex.graphql.fragment.RushShowResult.Offer.Fragments
      ) {
        OfferResultImpl_ResponseAdapter.OfferResult.toJson(writer, customScalarAdapters, value.offerResult)
      }
    }
  }
}
