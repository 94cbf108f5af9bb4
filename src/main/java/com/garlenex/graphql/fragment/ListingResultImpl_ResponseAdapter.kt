/*
 * Converts the JSON of a listing search result into ListingResult objects and back, with one
 * adapter object per nested type. ListingResult.fromJson reads the top-level fields, passes the
 * results array to Result and the globalAggregates object to GlobalAggregates, which in turn
 * passes each bucket list to Category, Neighborhood, PriceRange or Venue. Each result entry is
 * buffered, so Result can read its __typename, rewind, and let Fragments decode the same entry
 * again as a ListingCard. Each toJson writes its fields in the same order as its RESPONSE_NAMES
 * list, and the enclosing object braces come from the caller or from the obj() wrappers.
 */
package com.garlenex.graphql.fragment

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.IntAdapter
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

@Suppress("RedundantExplicitType", "RedundantVisibilityModifier") 
public object ListingResultImpl_ResponseAdapter {
  public object ListingResult: Adapter<com.garlenex.graphql.fragment.ListingResult> {
    /**
     * The index that selectName returns into this list picks the branch in fromJson, so reordering
     * the list means renumbering the when branches.
     */
    private val RESPONSE_NAMES: List<String> = listOf("nextPage", "perPage", "total", "totalPages",
        "results", "globalAggregates")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.garlenex.graphql.fragment.ListingResult {
      // Each field starts as null so that a key missing from the JSON still shows as null after
      // the loop; nullable fields keep that null, and required ones fail when the object is built.
      var _nextPage: Int? = null
      var _perPage: Int? = null
      var _total: Int? = null
      var _totalPages: Int? = null
      var _results: List<com.garlenex.graphql.fragment.ListingResult.Result>? = null
      var _globalAggregates: com.garlenex.graphql.fragment.ListingResult.GlobalAggregates? = null

      // Keys may arrive in any order. Each pass reads one listed key, and a repeated key
      // overwrites the earlier value. The else branch stops reading as soon as selectName returns
      // any index other than 0 to 5.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _nextPage = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          1 -> _perPage = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          // Unlike the other counts, total goes through the non-null IntAdapter, so the response
          // must carry a number here.
          2 -> _total = IntAdapter.fromJson(reader, customScalarAdapters)
          3 -> _totalPages = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          // obj(true) buffers each array element so that Result can rewind and read it a second
          // time for its fragment; list() decodes the elements in array order.
          4 ->
              _results = Result.obj(
              true).list().fromJson(reader, customScalarAdapters)
          5 ->
              _globalAggregates = GlobalAggregates.obj().nullable().fromJson(reader,
              customScalarAdapters)

          else -> break
        }
      }

      // total and results are required: if either key never appeared, its !! throws
      // NullPointerException, while the other four fields may be null.
      return com.garlenex.graphql.fragment.ListingResult(
        nextPage = _nextPage,
        perPage = _perPage,
        total = _total!!,
        totalPages = _totalPages,
        results = _results!!,
        globalAggregates = _globalAggregates
      )
    }

    /**
     * Writes all six fields in RESPONSE_NAMES order, writing null values too; it does not open or
     * close the object itself.
     */
    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.garlenex.graphql.fragment.ListingResult,
    ) {
      writer.name("nextPage")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.nextPage)

      writer.name("perPage")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.perPage)

      writer.name("total")
      IntAdapter.toJson(writer, customScalarAdapters, value.total)

      writer.name("totalPages")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.totalPages)

      writer.name("results")
      // Each result is written as its own object that holds __typename followed by the ListingCard
      // fields.
      Result.obj(true).list().toJson(writer, customScalarAdapters, value.results)

      writer.name("globalAggregates")
      GlobalAggregates.obj().nullable().toJson(writer, customScalarAdapters,
          value.globalAggregates)
    }
  }

  /**
   * Reads one results entry in two passes over the same buffered object: first for __typename,
   * then again through Fragments.
   */
  public object Result: Adapter<com.garlenex.graphql.fragment.ListingResult.Result> {
    private val RESPONSE_NAMES: List<String> = listOf("__typename")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.garlenex.graphql.fragment.ListingResult.Result {
      var __typename: String? = null
      // Only __typename selects a branch here; the entry's other keys are read by Fragments after
      // the rewind.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // An entry without __typename fails here with an IllegalStateException carrying this
      // message, before any fragment decoding starts.
      checkNotNull(__typename) {
        "__typename was not found"
      }

      // Moves the reader back to the start of this entry. This works only because obj(true) in
      // ListingResult buffered the element; without it, Fragments would find the fields already
      // used up.
      reader.rewind()
      val _fragments = Fragments.fromJson(reader, customScalarAdapters)

      return com.garlenex.graphql.fragment.ListingResult.Result(
        __typename = __typename!!,
        fragments = _fragments
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.garlenex.graphql.fragment.ListingResult.Result,
    ) {
      // __typename is written first, then Fragments adds the ListingCard fields to the same
      // object, giving the flat shape that fromJson reads back.
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      Fragments.toJson(writer, customScalarAdapters, value.fragments)
    }

    /**
     * Chooses from __typename which fragment applies to an entry and decodes that fragment from
     * the rewound reader.
     */
    private object Fragments: Adapter<com.garlenex.graphql.fragment.ListingResult.Result.Fragments> {
      private val RESPONSE_NAMES: List<String> = listOf("__typename")

      public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
          com.garlenex.graphql.fragment.ListingResult.Result.Fragments {
        // Reads __typename again because this adapter receives only the reader, not the value
        // Result already found.
        var __typename: String? = null
        while (true) {
          when (reader.selectName(RESPONSE_NAMES)) {
            0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
            else -> break
          }
        }
        checkNotNull(__typename) {
          "__typename was not found"
        }

        // Rewinds a second time so that ListingCard starts at the beginning of the entry and sees
        // __typename and every other field.
        reader.rewind()
        var listingCard: ListingCard? = null
        // The fragment applies only when __typename is Event or Listing, and the empty set means
        // no variables take part in the check; an entry whose __typename is Venue, for example,
        // gets a null listingCard.
        if (possibleTypes("Event", "Listing").evaluate(
          setOf(), __typename)) {
          listingCard = ListingCardImpl_ResponseAdapter.ListingCard.fromJson(reader,
              customScalarAdapters)
        }

        return com.garlenex.graphql.fragment.ListingResult.Result.Fragments(
          listingCard = listingCard
        )
      }

      public override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        `value`: com.garlenex.graphql.fragment.ListingResult.Result.Fragments,
      ) {
        // When listingCard is null nothing is written, so the entry holds only its __typename.
        value.listingCard?.let { ListingCardImpl_ResponseAdapter.ListingCard.toJson(writer,
            customScalarAdapters, it) }
      }
    }
  }

  /**
   * Reads the optional aggregate buckets; any of the four lists may be absent or null and then
   * stays null in the result.
   */
  public object GlobalAggregates: Adapter<com.garlenex.graphql.fragment.ListingResult.GlobalAggregates> {
    private val RESPONSE_NAMES: List<String> = listOf("categories", "neighborhoods", "priceRanges",
        "venues")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.garlenex.graphql.fragment.ListingResult.GlobalAggregates {
      var _categories: List<com.garlenex.graphql.fragment.ListingResult.Category>? = null
      var _neighborhoods: List<com.garlenex.graphql.fragment.ListingResult.Neighborhood>? = null
      var _priceRanges: List<com.garlenex.graphql.fragment.ListingResult.PriceRange>? = null
      var _venues: List<com.garlenex.graphql.fragment.ListingResult.Venue>? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // Elements use plain obj() without buffering because these types have no fragments to
          // read twice; nullable() lets a JSON null stand for the whole list.
          0 ->
              _categories = Category.obj(
              ).list().nullable().fromJson(reader, customScalarAdapters)
          1 ->
              _neighborhoods = Neighborhood.obj(
              ).list().nullable().fromJson(reader, customScalarAdapters)
          2 ->
              _priceRanges = PriceRange.obj(
              ).list().nullable().fromJson(reader, customScalarAdapters)
          3 ->
              _venues = Venue.obj(
              ).list().nullable().fromJson(reader, customScalarAdapters)

          else -> break
        }
      }

      return com.garlenex.graphql.fragment.ListingResult.GlobalAggregates(
        categories = _categories,
        neighborhoods = _neighborhoods,
        priceRanges = _priceRanges,
        venues = _venues
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.garlenex.graphql.fragment.ListingResult.GlobalAggregates,
    ) {
      // Writes the four buckets in RESPONSE_NAMES order, writing null for any missing list so that
      // every name is always present.
      writer.name("categories")
      Category.obj().list().nullable().toJson(writer, customScalarAdapters,
          value.categories)

      writer.name("neighborhoods")
      Neighborhood.obj().list().nullable().toJson(writer, customScalarAdapters,
          value.neighborhoods)

      writer.name("priceRanges")
      PriceRange.obj().list().nullable().toJson(writer, customScalarAdapters,
          value.priceRanges)

      writer.name("venues")
      Venue.obj().list().nullable().toJson(writer, customScalarAdapters,
          value.venues)
    }
  }

  public object Category: Adapter<com.garlenex.graphql.fragment.ListingResult.Category> {
    private val RESPONSE_NAMES: List<String> = listOf("key", "name", "slug")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.garlenex.graphql.fragment.ListingResult.Category {
      // Here key is an Int, unlike the String key of Neighborhood and PriceRange.
      var _key: Int? = null
      var _name: String? = null
      var _slug: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _key = IntAdapter.fromJson(reader, customScalarAdapters)
          1 -> _name = StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> _slug = StringAdapter.fromJson(reader, customScalarAdapters)

          else -> break
        }
      }

      // key, name and slug are all required: a missing one throws NullPointerException at its !!.
      return com.garlenex.graphql.fragment.ListingResult.Category(
        key = _key!!,
        name = _name!!,
        slug = _slug!!
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.garlenex.graphql.fragment.ListingResult.Category,
    ) {
      writer.name("key")
      IntAdapter.toJson(writer, customScalarAdapters, value.key)

      writer.name("name")
      StringAdapter.toJson(writer, customScalarAdapters, value.name)

      writer.name("slug")
      StringAdapter.toJson(writer, customScalarAdapters, value.slug)
    }
  }

  public object Neighborhood: Adapter<com.garlenex.graphql.fragment.ListingResult.Neighborhood> {
    private val RESPONSE_NAMES: List<String> = listOf("key")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.garlenex.graphql.fragment.ListingResult.Neighborhood {
      // This object has a single required String key; if it is missing, the !! below throws
      // NullPointerException.
      var _key: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _key = StringAdapter.fromJson(reader, customScalarAdapters)

          else -> break
        }
      }

      return com.garlenex.graphql.fragment.ListingResult.Neighborhood(
        key = _key!!
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.garlenex.graphql.fragment.ListingResult.Neighborhood,
    ) {
      writer.name("key")
      StringAdapter.toJson(writer, customScalarAdapters, value.key)
    }
  }

  public object PriceRange: Adapter<com.garlenex.graphql.fragment.ListingResult.PriceRange> {
    private val RESPONSE_NAMES: List<String> = listOf("key", "from", "to")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.garlenex.graphql.fragment.ListingResult.PriceRange {
      // key is required, while from and to may each be null or absent and are passed through as
      // null.
      var _key: String? = null
      var _from: Double? = null
      var _to: Double? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _key = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _from = NullableDoubleAdapter.fromJson(reader, customScalarAdapters)
          2 -> _to = NullableDoubleAdapter.fromJson(reader, customScalarAdapters)

          else -> break
        }
      }

      return com.garlenex.graphql.fragment.ListingResult.PriceRange(
        key = _key!!,
        from = _from,
        to = _to
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.garlenex.graphql.fragment.ListingResult.PriceRange,
    ) {
      writer.name("key")
      StringAdapter.toJson(writer, customScalarAdapters, value.key)

      writer.name("from")
      NullableDoubleAdapter.toJson(writer, customScalarAdapters, value.from)

      writer.name("to")
      NullableDoubleAdapter.toJson(writer, customScalarAdapters, value.to)
    }
  }

  public object Venue: Adapter<com.garlenex.graphql.fragment.ListingResult.Venue> {
    private val RESPONSE_NAMES: List<String> = listOf("key", "name")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.garlenex.graphql.fragment.ListingResult.Venue {
      // key is required and name is optional; an absent or null name becomes null rather than
      // failing.
      var _key: Int? = null
      var _name: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _key = IntAdapter.fromJson(reader, customScalarAdapters)
          1 -> _name = NullableStringAdapter.fromJson(reader, customScalarAdapters)

          else -> break
        }
      }

      return com.garlenex.graphql.fragment.ListingResult.Venue(
        key = _key!!,
        name = _name
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.garlenex.graphql.fragment.ListingResult.Venue,
    ) {
      writer.name("key")
      IntAdapter.toJson(writer, customScalarAdapters, value.key)

      writer.name("name")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.name)
    }
  }
}
