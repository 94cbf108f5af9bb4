/*
 * Converts the ListingCard fragment between JSON and its Kotlin model classes, using one Apollo
 * Kotlin adapter object per model type. ListingCard.fromJson reads the shared fields once and
 * requires __typename. It then rewinds the reader so that AsListing or AsEvent can read the same
 * JSON object again when __typename matches their type condition. Each fromJson calls
 * reader.selectName against its RESPONSE_NAMES and picks a branch by index, so the list order and
 * the when branches must stay in step. Nested lists and objects go through obj(), list() and
 * nullable() wrappers, and each UpcomingShow date goes through a Date adapter taken from
 * customScalarAdapters.
 */
package com.garlenex.graphql.fragment

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.IntAdapter
import com.apollographql.apollo3.api.NullableBooleanAdapter
import com.apollographql.apollo3.api.NullableDoubleAdapter
import com.apollographql.apollo3.api.NullableIntAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.evaluate
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.possibleTypes
import java.util.Date

/**
 * Some locals are named __typename, which breaks naming rules and is the reason for
 * LocalVariableName. The unchecked-cast suppression covers the generic adapter wrappers that the
 * nested types use.
 */
@Suppress("UNCHECKED_CAST", "RedundantExplicitType", "LocalVariableName", "RedundantVisibilityModifier", "PrivatePropertyName")
object ListingCardImpl_ResponseAdapter {
  /**
   * Adapter for the fragment's top level. It holds the fields that every concrete type shares,
   * plus at most one of asListing and asEvent, chosen by __typename.
   */
  object ListingCard : Adapter<com.garlenex.graphql.fragment.ListingCard> {
    /**
     * Position in this list is the index that selectName returns. For example, "soldOut" is at
     * index 6 and so lands in the branch marked 6. If you add or reorder names here, renumber the
     * when branches in fromJson to match.
     */
    private val RESPONSE_NAMES: List<String> = listOf("__typename", "imageUrl", "title", "titleAsText", "headlineAsHtml", "headlineAsText", "soldOut", "hasFreeOffers", "valueTag", "fullPrice", "ourPrice", "categories", "url")

    /**
     * Reads the object in two stages. The first stage reads only the base names. Names outside
     * RESPONSE_NAMES, such as id or location, are skipped by the reader, so the loop keeps going
     * past them. The second stage rewinds the reader and hands the whole object to a
     * type-condition adapter.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.garlenex.graphql.fragment.ListingCard {
      var __typename: String? = null
      var imageUrl: String? = null
      var title: String? = null
      var titleAsText: String? = null
      var headlineAsHtml: String? = null
      var headlineAsText: String? = null
      var soldOut: Boolean? = null
      var hasFreeOffers: Boolean? = null
      var valueTag: String? = null
      var fullPrice: String? = null
      var ourPrice: String? = null
      var categories: List<com.garlenex.graphql.fragment.ListingCard.Category2>? = null
      var url: String? = null

      // The loop runs until selectName returns a value that matches no branch, which ends the
      // fields of this object. If a name appears twice, the later value overwrites the earlier
      // one.
      while (true) {
        // Any value outside 0..12 falls into the else branch and leaves the loop. Every field that
        // was not seen stays null.
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> imageUrl = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          2 -> title = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          3 -> titleAsText = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          4 -> headlineAsHtml = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          5 -> headlineAsText = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          6 -> soldOut = NullableBooleanAdapter.fromJson(reader, customScalarAdapters)
          7 -> hasFreeOffers = NullableBooleanAdapter.fromJson(reader, customScalarAdapters)
          8 -> valueTag = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          9 -> fullPrice = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          10 -> ourPrice = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          // Each element is read as an object by Category2, the list wrapper reads a JSON array,
          // and the outer nullable lets the whole list be JSON null. The id inside each element is
          // still required.
          11 -> categories = Category2.obj().list().nullable().fromJson(reader, customScalarAdapters)
          12 -> url = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // __typename is needed below to choose the type condition. If it is missing, this throws
      // IllegalStateException with the given message before any rewind happens.
      check(__typename != null) { "__typename was not found" }

      // The first pass has already consumed the object's fields. The rewind moves the reader back
      // to the start of the object so that AsListing sees every field, including those the first
      // pass skipped.
      reader.rewind()
      // This is true only when __typename equals "Listing". The empty set means no variables take
      // part in the check. For example, with __typename "Event" the check fails, asListing stays
      // null, and the reader is left where it was.
      val asListing = if (possibleTypes("Listing").evaluate(setOf(), __typename)) AsListing.fromJson(reader, customScalarAdapters) else null
      // This is needed even after a successful AsListing read, because AsListing leaves the reader
      // at the end of the object. Without the rewind, AsEvent would find no fields and would fail
      // on its __typename!!.
      reader.rewind()
      // This is true only for __typename "Event". A single __typename cannot equal both "Listing"
      // and "Event", so at most one of asListing and asEvent is non-null. If the __typename is of
      // any other value, both are null.
      val asEvent = if (possibleTypes("Event").evaluate(setOf(), __typename)) AsEvent.fromJson(reader, customScalarAdapters) else null

      // The base fields come from the first pass and the sub-objects from the second. As a result,
      // fields such as title are stored both here and in the matching As object.
      return com.garlenex.graphql.fragment.ListingCard(
        __typename = __typename,
        imageUrl = imageUrl,
        title = title,
        titleAsText = titleAsText,
        headlineAsHtml = headlineAsHtml,
        headlineAsText = headlineAsText,
        soldOut = soldOut,
        hasFreeOffers = hasFreeOffers,
        valueTag = valueTag,
        fullPrice = fullPrice,
        ourPrice = ourPrice,
        categories = categories,
        url = url,
        asListing = asListing,
        asEvent = asEvent,
      )
    }

    /**
     * Writes name/value pairs into a JSON object that the caller has already opened. This method
     * does not call beginObject or endObject.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: com.garlenex.graphql.fragment.ListingCard) {
      // __typename is written with the non-null StringAdapter, which matches the non-null check
      // that fromJson makes on reading.
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      writer.name("imageUrl")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.imageUrl)
      writer.name("title")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.title)
      writer.name("titleAsText")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.titleAsText)
      writer.name("headlineAsHtml")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.headlineAsHtml)
      writer.name("headlineAsText")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.headlineAsText)
      writer.name("soldOut")
      NullableBooleanAdapter.toJson(writer, customScalarAdapters, value.soldOut)
      writer.name("hasFreeOffers")
      NullableBooleanAdapter.toJson(writer, customScalarAdapters, value.hasFreeOffers)
      writer.name("valueTag")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.valueTag)
      writer.name("fullPrice")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.fullPrice)
      writer.name("ourPrice")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.ourPrice)
      writer.name("categories")
      // Uses the same wrapper chain as reading. A null list is written as JSON null, and each
      // element is written as an object holding only id.
      Category2.obj().list().nullable().toJson(writer, customScalarAdapters, value.categories)
      writer.name("url")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.url)
      // The type-condition adapter writes its fields into the same object after the base fields.
      // Names the two share, such as __typename and title, are therefore written again.
      if (value.asListing != null) {
        AsListing.toJson(writer, customScalarAdapters, value.asListing)
      }
      // This is skipped when asEvent is null, which covers every __typename except "Event".
      if (value.asEvent != null) {
        AsEvent.toJson(writer, customScalarAdapters, value.asEvent)
      }
    }
  }

  /**
   * Adapter for the category elements of the base fragment. It reads and writes a single id.
   */
  object Category2 : Adapter<com.garlenex.graphql.fragment.ListingCard.Category2> {
    private val RESPONSE_NAMES: List<String> = listOf("id")

    /**
     * Any name other than id is skipped by the reader. If the element has no id, the loop ends
     * with id still null.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.garlenex.graphql.fragment.ListingCard.Category2 {
      var id: Int? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> id = IntAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // The !! makes a missing id throw NullPointerException instead of building a Category2
      // without one.
      return com.garlenex.graphql.fragment.ListingCard.Category2(
        id = id!!
      )
    }

    /**
     * Writes the id as a JSON number through IntAdapter.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: com.garlenex.graphql.fragment.ListingCard.Category2) {
      writer.name("id")
      IntAdapter.toJson(writer, customScalarAdapters, value.id)
    }
  }

  /**
   * Adapter for the Listing type condition. It is called from ListingCard.fromJson on a rewound
   * reader, so it reads the full object from its first field.
   */
  object AsListing : Adapter<com.garlenex.graphql.fragment.ListingCard.AsListing> {
    /**
     * Indices 0..12 repeat the base names in the base order, and indices 13..15 add the fields
     * that only this type condition selects. The branch numbers below depend on this order.
     */
    private val RESPONSE_NAMES: List<String> = listOf("__typename", "imageUrl", "title", "titleAsText", "headlineAsHtml", "headlineAsText", "soldOut", "hasFreeOffers", "valueTag", "fullPrice", "ourPrice", "categories", "url", "id", "location", "upcomingShows")

    /**
     * This method does not check __typename itself. It relies on the caller having already matched
     * "Listing", and it reads every listed field again, independently of the first pass.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.garlenex.graphql.fragment.ListingCard.AsListing {
      var __typename: String? = null
      var imageUrl: String? = null
      var title: String? = null
      var titleAsText: String? = null
      var headlineAsHtml: String? = null
      var headlineAsText: String? = null
      var soldOut: Boolean? = null
      var hasFreeOffers: Boolean? = null
      var valueTag: String? = null
      var fullPrice: String? = null
      var ourPrice: String? = null
      var categories: List<com.garlenex.graphql.fragment.ListingCard.Category>? = null
      var url: String? = null
      var id: Int? = null
      var location: com.garlenex.graphql.fragment.ListingCard.Location? = null
      var upcomingShows: List<com.garlenex.graphql.fragment.ListingCard.UpcomingShow>? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> imageUrl = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          2 -> title = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          3 -> titleAsText = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          4 -> headlineAsHtml = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          5 -> headlineAsText = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          6 -> soldOut = NullableBooleanAdapter.fromJson(reader, customScalarAdapters)
          7 -> hasFreeOffers = NullableBooleanAdapter.fromJson(reader, customScalarAdapters)
          8 -> valueTag = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          9 -> fullPrice = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          10 -> ourPrice = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          // The element adapter is Category, a separate type from Category2 in the base fragment,
          // even though both hold only id.
          11 -> categories = Category.obj().list().nullable().fromJson(reader, customScalarAdapters)
          12 -> url = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          // IntAdapter has no null handling, so id must be present and must be a JSON number. A
          // JSON null here makes the read fail, unlike the nullable id in UpcomingShow.
          13 -> id = IntAdapter.fromJson(reader, customScalarAdapters)
          // location is a single object, or JSON null, and is read by the Location adapter.
          14 -> location = Location.obj().nullable().fromJson(reader, customScalarAdapters)
          // Each upcoming show is read as an object by UpcomingShow. The list itself may be JSON
          // null.
          15 -> upcomingShows = UpcomingShow.obj().list().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // __typename!! and id!! throw NullPointerException when the JSON lacks those names. All
      // other fields may end up null.
      return com.garlenex.graphql.fragment.ListingCard.AsListing(
        __typename = __typename!!,
        imageUrl = imageUrl,
        title = title,
        titleAsText = titleAsText,
        headlineAsHtml = headlineAsHtml,
        headlineAsText = headlineAsText,
        soldOut = soldOut,
        hasFreeOffers = hasFreeOffers,
        valueTag = valueTag,
        fullPrice = fullPrice,
        ourPrice = ourPrice,
        categories = categories,
        url = url,
        id = id!!,
        location = location,
        upcomingShows = upcomingShows
      )
    }

    /**
     * Writes all 16 names in RESPONSE_NAMES order. ListingCard.toJson calls this after the base
     * fields, inside the same open object.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: com.garlenex.graphql.fragment.ListingCard.AsListing) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      writer.name("imageUrl")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.imageUrl)
      writer.name("title")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.title)
      writer.name("titleAsText")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.titleAsText)
      writer.name("headlineAsHtml")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.headlineAsHtml)
      writer.name("headlineAsText")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.headlineAsText)
      writer.name("soldOut")
      NullableBooleanAdapter.toJson(writer, customScalarAdapters, value.soldOut)
      writer.name("hasFreeOffers")
      NullableBooleanAdapter.toJson(writer, customScalarAdapters, value.hasFreeOffers)
      writer.name("valueTag")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.valueTag)
      writer.name("fullPrice")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.fullPrice)
      writer.name("ourPrice")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.ourPrice)
      writer.name("categories")
      Category.obj().list().nullable().toJson(writer, customScalarAdapters, value.categories)
      writer.name("url")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.url)
      writer.name("id")
      IntAdapter.toJson(writer, customScalarAdapters, value.id)
      writer.name("location")
      Location.obj().nullable().toJson(writer, customScalarAdapters, value.location)
      writer.name("upcomingShows")
      UpcomingShow.obj().list().nullable().toJson(writer, customScalarAdapters, value.upcomingShows)
    }
  }

  /**
   * Category element adapter for the Listing branch. Apart from its target type, it has the same
   * shape as Category2 and Category1.
   */
  object Category : Adapter<com.garlenex.graphql.fragment.ListingCard.Category> {
    private val RESPONSE_NAMES: List<String> = listOf("id")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.garlenex.graphql.fragment.ListingCard.Category {
      var id: Int? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> id = IntAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      return com.garlenex.graphql.fragment.ListingCard.Category(
        id = id!!
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: com.garlenex.graphql.fragment.ListingCard.Category) {
      writer.name("id")
      IntAdapter.toJson(writer, customScalarAdapters, value.id)
    }
  }

  /**
   * Adapter for a listing's location. Every field in it is optional.
   */
  object Location : Adapter<com.garlenex.graphql.fragment.ListingCard.Location> {
    /**
     * Only these five names are read. Any other name in the location object is skipped by the
     * reader.
     */
    private val RESPONSE_NAMES: List<String> = listOf("name", "region", "locality", "latitude", "longitude")

    /**
     * A location object with none of these names yields a Location in which all five fields are
     * null. The method does not throw for missing fields.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.garlenex.graphql.fragment.ListingCard.Location {
      var name: String? = null
      var region: String? = null
      var locality: String? = null
      var latitude: Double? = null
      var longitude: Double? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> name = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          1 -> region = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          2 -> locality = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          // latitude and longitude are read as nullable doubles, so each can be null on its own. A
          // Location may carry one without the other.
          3 -> latitude = NullableDoubleAdapter.fromJson(reader, customScalarAdapters)
          4 -> longitude = NullableDoubleAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      return com.garlenex.graphql.fragment.ListingCard.Location(
        name = name,
        region = region,
        locality = locality,
        latitude = latitude,
        longitude = longitude
      )
    }

    /**
     * Writes all five names even when their values are null, so a null field appears as JSON null
     * and is not left out.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: com.garlenex.graphql.fragment.ListingCard.Location) {
      writer.name("name")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.name)
      writer.name("region")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.region)
      writer.name("locality")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.locality)
      writer.name("latitude")
      NullableDoubleAdapter.toJson(writer, customScalarAdapters, value.latitude)
      writer.name("longitude")
      NullableDoubleAdapter.toJson(writer, customScalarAdapters, value.longitude)
    }
  }

  /**
   * Adapter for a single upcoming show in the Listing branch. All of its fields are optional.
   */
  object UpcomingShow : Adapter<com.garlenex.graphql.fragment.ListingCard.UpcomingShow> {
    /**
     * The order here sets the branch numbers below. For example, "dateAndTime" is index 4.
     */
    private val RESPONSE_NAMES: List<String> = listOf("date", "timeNote", "ourPrice", "fullPrice", "dateAndTime", "id")

    /**
     * Reads date as a custom scalar and the other fields as plain strings or a nullable Int. A
     * show without any of these names still builds successfully, with every field null.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.garlenex.graphql.fragment.ListingCard.UpcomingShow {
      var date: Date? = null
      var timeNote: String? = null
      var ourPrice: String? = null
      var fullPrice: String? = null
      var dateAndTime: String? = null
      var id: Int? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // The Date scalar has no built-in adapter here. It is decoded by whatever adapter
          // customScalarAdapters holds for com.garlenex.graphql.type.Date, which must produce a
          // java.util.Date. The two Date names are different types, and the fully qualified name
          // tells them apart.
          0 -> date = customScalarAdapters.responseAdapterFor<Date>(com.garlenex.graphql.type.Date.type).nullable().fromJson(reader, customScalarAdapters)
          1 -> timeNote = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          2 -> ourPrice = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          3 -> fullPrice = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          4 -> dateAndTime = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          // Unlike the required id of Listing and Event, this id goes through NullableIntAdapter,
          // so a JSON null or a missing id gives null.
          5 -> id = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      return com.garlenex.graphql.fragment.ListingCard.UpcomingShow(
        date = date,
        timeNote = timeNote,
        ourPrice = ourPrice,
        fullPrice = fullPrice,
        dateAndTime = dateAndTime,
        id = id
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: com.garlenex.graphql.fragment.ListingCard.UpcomingShow) {
      writer.name("date")
      // Writing uses the same adapter lookup as reading, so the Date adapter registered in
      // customScalarAdapters decides the JSON form of the date. A null date is written as JSON
      // null.
      customScalarAdapters.responseAdapterFor<Date>(com.garlenex.graphql.type.Date.type).nullable().toJson(writer, customScalarAdapters, value.date)
      writer.name("timeNote")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.timeNote)
      writer.name("ourPrice")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.ourPrice)
      writer.name("fullPrice")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.fullPrice)
      writer.name("dateAndTime")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.dateAndTime)
      writer.name("id")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.id)
    }
  }

  /**
   * Adapter for the Event type condition. It is called from ListingCard.fromJson after the second
   * rewind, only when __typename is "Event".
   */
  object AsEvent : Adapter<com.garlenex.graphql.fragment.ListingCard.AsEvent> {
    /**
     * This uses the same 16 names in the same order as AsListing, so the branch numbers match that
     * adapter one to one.
     */
    private val RESPONSE_NAMES: List<String> = listOf("__typename", "imageUrl", "title", "titleAsText", "headlineAsHtml", "headlineAsText", "soldOut", "hasFreeOffers", "valueTag", "fullPrice", "ourPrice", "categories", "url", "id", "location", "upcomingShows")

    /**
     * This follows the AsListing read, but fills the Event-side types Category1, Location1 and
     * UpcomingShow1, so that the two branches keep separate model classes.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.garlenex.graphql.fragment.ListingCard.AsEvent {
      var __typename: String? = null
      var imageUrl: String? = null
      var title: String? = null
      var titleAsText: String? = null
      var headlineAsHtml: String? = null
      var headlineAsText: String? = null
      var soldOut: Boolean? = null
      var hasFreeOffers: Boolean? = null
      var valueTag: String? = null
      var fullPrice: String? = null
      var ourPrice: String? = null
      var categories: List<com.garlenex.graphql.fragment.ListingCard.Category1>? = null
      var url: String? = null
      var id: Int? = null
      var location: com.garlenex.graphql.fragment.ListingCard.Location1? = null
      var upcomingShows: List<com.garlenex.graphql.fragment.ListingCard.UpcomingShow1>? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> imageUrl = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          2 -> title = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          3 -> titleAsText = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          4 -> headlineAsHtml = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          5 -> headlineAsText = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          6 -> soldOut = NullableBooleanAdapter.fromJson(reader, customScalarAdapters)
          7 -> hasFreeOffers = NullableBooleanAdapter.fromJson(reader, customScalarAdapters)
          8 -> valueTag = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          9 -> fullPrice = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          10 -> ourPrice = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          11 -> categories = Category1.obj().list().nullable().fromJson(reader, customScalarAdapters)
          12 -> url = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          13 -> id = IntAdapter.fromJson(reader, customScalarAdapters)
          14 -> location = Location1.obj().nullable().fromJson(reader, customScalarAdapters)
          15 -> upcomingShows = UpcomingShow1.obj().list().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // As in AsListing, a missing __typename or id throws NullPointerException here.
      return com.garlenex.graphql.fragment.ListingCard.AsEvent(
        __typename = __typename!!,
        imageUrl = imageUrl,
        title = title,
        titleAsText = titleAsText,
        headlineAsHtml = headlineAsHtml,
        headlineAsText = headlineAsText,
        soldOut = soldOut,
        hasFreeOffers = hasFreeOffers,
        valueTag = valueTag,
        fullPrice = fullPrice,
        ourPrice = ourPrice,
        categories = categories,
        url = url,
        id = id!!,
        location = location,
        upcomingShows = upcomingShows
      )
    }

    /**
     * Writes all 16 names in list order, into the object that ListingCard.toJson has opened.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: com.garlenex.graphql.fragment.ListingCard.AsEvent) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      writer.name("imageUrl")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.imageUrl)
      writer.name("title")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.title)
      writer.name("titleAsText")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.titleAsText)
      writer.name("headlineAsHtml")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.headlineAsHtml)
      writer.name("headlineAsText")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.headlineAsText)
      writer.name("soldOut")
      NullableBooleanAdapter.toJson(writer, customScalarAdapters, value.soldOut)
      writer.name("hasFreeOffers")
      NullableBooleanAdapter.toJson(writer, customScalarAdapters, value.hasFreeOffers)
      writer.name("valueTag")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.valueTag)
      writer.name("fullPrice")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.fullPrice)
      writer.name("ourPrice")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.ourPrice)
      writer.name("categories")
      Category1.obj().list().nullable().toJson(writer, customScalarAdapters, value.categories)
      writer.name("url")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.url)
      writer.name("id")
      IntAdapter.toJson(writer, customScalarAdapters, value.id)
      writer.name("location")
      Location1.obj().nullable().toJson(writer, customScalarAdapters, value.location)
      writer.name("upcomingShows")
      UpcomingShow1.obj().list().nullable().toJson(writer, customScalarAdapters, value.upcomingShows)
    }
  }

  /**
   * Category element adapter for the Event branch. A missing id throws at id!!.
   */
  object Category1 : Adapter<com.garlenex.graphql.fragment.ListingCard.Category1> {
    private val RESPONSE_NAMES: List<String> = listOf("id")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.garlenex.graphql.fragment.ListingCard.Category1 {
      var id: Int? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> id = IntAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      return com.garlenex.graphql.fragment.ListingCard.Category1(
        id = id!!
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: com.garlenex.graphql.fragment.ListingCard.Category1) {
      writer.name("id")
      IntAdapter.toJson(writer, customScalarAdapters, value.id)
    }
  }

  /**
   * Location adapter for the Event branch. Apart from its target type Location1, it matches
   * Location, and every field is optional.
   */
  object Location1 : Adapter<com.garlenex.graphql.fragment.ListingCard.Location1> {
    private val RESPONSE_NAMES: List<String> = listOf("name", "region", "locality", "latitude", "longitude")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.garlenex.graphql.fragment.ListingCard.Location1 {
      var name: String? = null
      var region: String? = null
      var locality: String? = null
      var latitude: Double? = null
      var longitude: Double? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> name = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          1 -> region = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          2 -> locality = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          3 -> latitude = NullableDoubleAdapter.fromJson(reader, customScalarAdapters)
          4 -> longitude = NullableDoubleAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      return com.garlenex.graphql.fragment.ListingCard.Location1(
        name = name,
        region = region,
        locality = locality,
        latitude = latitude,
        longitude = longitude
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: com.garlenex.graphql.fragment.ListingCard.Location1) {
      writer.name("name")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.name)
      writer.name("region")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.region)
      writer.name("locality")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.locality)
      writer.name("latitude")
      NullableDoubleAdapter.toJson(writer, customScalarAdapters, value.latitude)
      writer.name("longitude")
      NullableDoubleAdapter.toJson(writer, customScalarAdapters, value.longitude)
    }
  }

  /**
   * Upcoming-show adapter for the Event branch. Apart from its target type UpcomingShow1, it
   * matches UpcomingShow.
   */
  object UpcomingShow1 : Adapter<com.garlenex.graphql.fragment.ListingCard.UpcomingShow1> {
    private val RESPONSE_NAMES: List<String> = listOf("date", "timeNote", "ourPrice", "fullPrice", "dateAndTime", "id")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.garlenex.graphql.fragment.ListingCard.UpcomingShow1 {
      var date: Date? = null
      var timeNote: String? = null
      var ourPrice: String? = null
      var fullPrice: String? = null
      var dateAndTime: String? = null
      var id: Int? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // This uses the same custom Date lookup as UpcomingShow. A JSON null date gives null
          // without calling the registered adapter.
          0 -> date = customScalarAdapters.responseAdapterFor<Date>(com.garlenex.graphql.type.Date.type).nullable().fromJson(reader, customScalarAdapters)
          1 -> timeNote = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          2 -> ourPrice = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          3 -> fullPrice = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          4 -> dateAndTime = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          // The id is optional here, just as in UpcomingShow.
          5 -> id = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      return com.garlenex.graphql.fragment.ListingCard.UpcomingShow1(
        date = date,
        timeNote = timeNote,
        ourPrice = ourPrice,
        fullPrice = fullPrice,
        dateAndTime = dateAndTime,
        id = id
      )
    }

    /**
     * Writes all six names. The date again goes through the Date adapter from
     * customScalarAdapters.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: com.garlenex.graphql.fragment.ListingCard.UpcomingShow1) {
      writer.name("date")
      customScalarAdapters.responseAdapterFor<Date>(com.garlenex.graphql.type.Date.type).nullable().toJson(writer, customScalarAdapters, value.date)
      writer.name("timeNote")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.timeNote)
      writer.name("ourPrice")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.ourPrice)
      writer.name("fullPrice")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.fullPrice)
      writer.name("dateAndTime")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.dateAndTime)
      writer.name("id")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.id)
    }
  }
}
