/*
 * Converts the JSON response of the auto-suggest query into AutoSuggestQuery model objects, and
 * writes those objects back out as JSON. Data is the entry adapter. It passes each of its five
 * top-level fields to a nested adapter, and those pass their children on in turn, so parsing
 * descends the tree field by field through one shared JsonReader. Each fromJson collects values in
 * local variables by matching keys against its own RESPONSE_NAMES list, then builds the model and
 * rejects missing required fields. Node and Node3 read __typename first, rewind the reader, and
 * let fragment adapters read the same buffered object again.
 */
package com.garlenex.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.IntAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.evaluate
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.possibleTypes
import com.garlenex.graphql.AutoSuggestQuery
import com.garlenex.graphql.fragment.ListingCardImpl_ResponseAdapter
import com.garlenex.graphql.fragment.VenueResultImpl_ResponseAdapter

public object AutoSuggestQuery_ResponseAdapter {
  /**
   * Adapter for the query's root object. The model takes all five fields as non-null, so every one
   * of them has to be present in the response.
   */
  public object Data : Adapter<AutoSuggestQuery.Data> {
    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AutoSuggestQuery.Data {
      var listings: AutoSuggestQuery.Listings? = null
      var suggestedListings: AutoSuggestQuery.SuggestedListings? = null
      var suggestedCategories: AutoSuggestQuery.SuggestedCategories? = null
      var suggestedLocations: AutoSuggestQuery.SuggestedLocations? = null
      var suggestedVenues: AutoSuggestQuery.SuggestedVenues? = null
      // The loop continues while selectName returns an index into RESPONSE_NAMES, and any other
      // result ends it. Keys may arrive in any order because each index sets only its own
      // variable; a key that appears twice keeps its last value.
      while (true) {
        // The returned index is a position in RESPONSE_NAMES, so the branch numbers and the order
        // of that list must change together. For example, "suggestedCategories" sits at index 2
        // and is handled by branch 2.
        when (reader.selectName(RESPONSE_NAMES)) {
          // obj() wraps the Listings adapter so that the nested JSON object is opened and closed
          // around its fields.
          0 -> listings = Listings.obj().fromJson(reader, customScalarAdapters)
          1 -> suggestedListings = SuggestedListings.obj().fromJson(reader, customScalarAdapters)
          2 -> suggestedCategories = SuggestedCategories.obj().fromJson(reader, customScalarAdapters)
          3 -> suggestedLocations = SuggestedLocations.obj().fromJson(reader, customScalarAdapters)
          4 -> suggestedVenues = SuggestedVenues.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // Each !! throws if its key never appeared, so a response missing any of the five top-level
      // fields fails the whole parse rather than producing a partial Data.
      return AutoSuggestQuery.Data(
        listings = listings!!,
        suggestedListings = suggestedListings!!,
        suggestedCategories = suggestedCategories!!,
        suggestedLocations = suggestedLocations!!,
        suggestedVenues = suggestedVenues!!
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AutoSuggestQuery.Data,
    ) {
      // Fields are written in the same order as RESPONSE_NAMES. The enclosing braces come from
      // whatever wraps this adapter, as obj() does for the nested adapters below.
      writer.name("listings")
      Listings.obj().toJson(writer, customScalarAdapters, `value`.listings)
      writer.name("suggestedListings")
      SuggestedListings.obj().toJson(writer, customScalarAdapters, `value`.suggestedListings)
      writer.name("suggestedCategories")
      SuggestedCategories.obj().toJson(writer, customScalarAdapters, `value`.suggestedCategories)
      writer.name("suggestedLocations")
      SuggestedLocations.obj().toJson(writer, customScalarAdapters, `value`.suggestedLocations)
      writer.name("suggestedVenues")
      SuggestedVenues.obj().toJson(writer, customScalarAdapters, `value`.suggestedVenues)
    }

    /**
     * The index order of this list defines the branch numbers used in fromJson above.
     */
    public val RESPONSE_NAMES: List<String> = listOf("listings", "suggestedListings",
        "suggestedCategories", "suggestedLocations", "suggestedVenues")
  }

  public object Listings : Adapter<AutoSuggestQuery.Listings> {
    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AutoSuggestQuery.Listings {
      var total: Int? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> total = IntAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // total has no fallback, so an absent "total" key makes !! throw instead of defaulting to
      // zero.
      return AutoSuggestQuery.Listings(
        total = total!!
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AutoSuggestQuery.Listings,
    ) {
      writer.name("total")
      IntAdapter.toJson(writer, customScalarAdapters, `value`.total)
    }

    public val RESPONSE_NAMES: List<String> = listOf("total")
  }

  public object SuggestedListings : Adapter<AutoSuggestQuery.SuggestedListings> {
    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AutoSuggestQuery.SuggestedListings {
      var nodes: List<AutoSuggestQuery.Node>? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // obj(true) buffers each list element so that Node.fromJson can rewind and read it
          // twice. Unlike the category, location and venue lists, there is no nullable() here, so
          // neither a null list nor a null element is accepted.
          0 -> nodes = Node.obj(true).list().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      return AutoSuggestQuery.SuggestedListings(
        nodes = nodes!!
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AutoSuggestQuery.SuggestedListings,
    ) {
      writer.name("nodes")
      // Writing uses the same adapter chain as reading, so the output has the shape fromJson
      // accepts.
      Node.obj(true).list().toJson(writer, customScalarAdapters, `value`.nodes)
    }

    public val RESPONSE_NAMES: List<String> = listOf("nodes")
  }

  /**
   * Reads a suggested listing node whose fields depend on its runtime type. It needs a buffered
   * reader because of the rewind below.
   */
  public object Node : Adapter<AutoSuggestQuery.Node> {
    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AutoSuggestQuery.Node {
      var typename: String? = null
      // This first pass matches only __typename. All other keys are left for the fragment adapter,
      // which reads the object again after the rewind.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // check throws IllegalStateException when the object has no __typename, because the fragment
      // choice further down depends on it.
      check(typename != null) { "__typename was not found" }
      // Go back to the start of the object so the fragments can be read from it
      reader.rewind()
      // Fragments does not receive typename as an argument; it scans the rewound object for
      // __typename again itself.
      val fragments = Fragments.fromJson(reader, customScalarAdapters)
      return AutoSuggestQuery.Node(
        __typename = typename,
        fragments = fragments
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AutoSuggestQuery.Node,
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, `value`.__typename)
      // Fragment fields go into the same JSON object right after __typename, not under a separate
      // key, mirroring how they are read from that same object.
      Fragments.toJson(writer, customScalarAdapters, `value`.fragments)
    }

    public val RESPONSE_NAMES: List<String> = listOf("__typename")

    /**
     * Reads the fragment part of a Node. It finds __typename on its own and then rewinds a second
     * time before delegating.
     */
    private object Fragments : Adapter<AutoSuggestQuery.Node.Fragments> {
      public override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters,
      ): AutoSuggestQuery.Node.Fragments {
        var typename: String? = null
        while (true) {
          when (reader.selectName(RESPONSE_NAMES)) {
            0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
            else -> break
          }
        }

        check(typename != null) { "__typename was not found" }
        // Rewinding again returns the reader to the object's first key, so the listing card
        // adapter sees every field and not only those after __typename.
        reader.rewind()
        // The listing card fragment only applies to these types
        val listingCard = if (possibleTypes("Event", "Listing").evaluate(emptySet(), typename)) {
          // Example: with typename "Listing" or "Event", the card is parsed from the whole object.
          ListingCardImpl_ResponseAdapter.ListingCard.fromJson(reader, customScalarAdapters)
        } else {
          // Any other typename leaves listingCard null, and the object's remaining fields are not
          // read into the model.
          null
        }
        return AutoSuggestQuery.Node.Fragments(
          listingCard = listingCard
        )
      }

      public override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        `value`: AutoSuggestQuery.Node.Fragments,
      ) {
        // A null listingCard adds nothing, so the written object then holds only the __typename
        // that Node wrote.
        if (`value`.listingCard != null) {
          ListingCardImpl_ResponseAdapter.ListingCard.toJson(writer, customScalarAdapters,
              `value`.listingCard)
        }
      }

      // Holds a single key because this adapter scans only for __typename.
      public val RESPONSE_NAMES: List<String> = listOf("__typename")
    }
  }

  public object SuggestedCategories : Adapter<AutoSuggestQuery.SuggestedCategories> {
    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AutoSuggestQuery.SuggestedCategories {
      // Both the list and its elements may be null. The outer nullable() accepts a JSON null for
      // nodes, and the inner nullable() accepts null entries.
      var nodes: List<AutoSuggestQuery.Node1?>? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> nodes = Node1.obj().nullable().list().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // nodes is passed without !!, so an absent key and an explicit null both produce a null
      // list.
      return AutoSuggestQuery.SuggestedCategories(
        nodes = nodes
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AutoSuggestQuery.SuggestedCategories,
    ) {
      writer.name("nodes")
      // A null nodes is written as JSON null under "nodes", so the key is present in the output
      // even when it was missing from the input.
      Node1.obj().nullable().list().nullable().toJson(writer, customScalarAdapters, `value`.nodes)
    }

    public val RESPONSE_NAMES: List<String> = listOf("nodes")
  }

  public object Node1 : Adapter<AutoSuggestQuery.Node1> {
    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AutoSuggestQuery.Node1 {
      var id: Int? = null
      var name: String? = null
      var imageUrl: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // id is required and enforced by the !! below. name and imageUrl use
          // NullableStringAdapter and stay null whether they are sent as null or left out.
          0 -> id = IntAdapter.fromJson(reader, customScalarAdapters)
          1 -> name = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          2 -> imageUrl = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // id!! throws when a category object lacks id, which fails the whole response and not just
      // that list entry.
      return AutoSuggestQuery.Node1(
        id = id!!,
        name = name,
        imageUrl = imageUrl
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AutoSuggestQuery.Node1,
    ) {
      writer.name("id")
      IntAdapter.toJson(writer, customScalarAdapters, `value`.id)
      writer.name("name")
      NullableStringAdapter.toJson(writer, customScalarAdapters, `value`.name)
      writer.name("imageUrl")
      NullableStringAdapter.toJson(writer, customScalarAdapters, `value`.imageUrl)
    }

    public val RESPONSE_NAMES: List<String> = listOf("id", "name", "imageUrl")
  }

  public object SuggestedLocations : Adapter<AutoSuggestQuery.SuggestedLocations> {
    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AutoSuggestQuery.SuggestedLocations {
      var nodes: List<AutoSuggestQuery.Node2?>? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // Same nullability as the category list: the list and each location in it may be null.
          0 -> nodes = Node2.obj().nullable().list().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      return AutoSuggestQuery.SuggestedLocations(
        nodes = nodes
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AutoSuggestQuery.SuggestedLocations,
    ) {
      writer.name("nodes")
      Node2.obj().nullable().list().nullable().toJson(writer, customScalarAdapters, `value`.nodes)
    }

    public val RESPONSE_NAMES: List<String> = listOf("nodes")
  }

  public object Node2 : Adapter<AutoSuggestQuery.Node2> {
    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AutoSuggestQuery.Node2 {
      // Every field of a location is optional, and a missing key and a JSON null both leave the
      // variable null.
      var locality: String? = null
      var region: String? = null
      var territory: AutoSuggestQuery.Territory? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> locality = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          1 -> region = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          // territory is a nested object with its own adapter, and nullable() lets it be a JSON
          // null.
          2 -> territory = Territory.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      return AutoSuggestQuery.Node2(
        locality = locality,
        region = region,
        territory = territory
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AutoSuggestQuery.Node2,
    ) {
      writer.name("locality")
      NullableStringAdapter.toJson(writer, customScalarAdapters, `value`.locality)
      writer.name("region")
      NullableStringAdapter.toJson(writer, customScalarAdapters, `value`.region)
      writer.name("territory")
      // A null territory is written as JSON null rather than omitted.
      Territory.obj().nullable().toJson(writer, customScalarAdapters, `value`.territory)
    }

    public val RESPONSE_NAMES: List<String> = listOf("locality", "region", "territory")
  }

  public object Territory : Adapter<AutoSuggestQuery.Territory> {
    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AutoSuggestQuery.Territory {
      var id: Int? = null
      var name: String? = null
      var imageUrl: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // Same field rules as Node1: id is required, while name and imageUrl are optional.
          0 -> id = IntAdapter.fromJson(reader, customScalarAdapters)
          1 -> name = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          2 -> imageUrl = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // A territory without id makes !! throw, which fails the enclosing location and with it the
      // entire parse.
      return AutoSuggestQuery.Territory(
        id = id!!,
        name = name,
        imageUrl = imageUrl
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AutoSuggestQuery.Territory,
    ) {
      writer.name("id")
      IntAdapter.toJson(writer, customScalarAdapters, `value`.id)
      writer.name("name")
      NullableStringAdapter.toJson(writer, customScalarAdapters, `value`.name)
      writer.name("imageUrl")
      NullableStringAdapter.toJson(writer, customScalarAdapters, `value`.imageUrl)
    }

    public val RESPONSE_NAMES: List<String> = listOf("id", "name", "imageUrl")
  }

  public object SuggestedVenues : Adapter<AutoSuggestQuery.SuggestedVenues> {
    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AutoSuggestQuery.SuggestedVenues {
      var nodes: List<AutoSuggestQuery.Node3?>? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // Buffered like the listing nodes because Node3.fromJson rewinds. Unlike them, the list
          // and its elements may be null.
          0 -> nodes = Node3.obj(true).nullable().list().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      return AutoSuggestQuery.SuggestedVenues(
        nodes = nodes
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AutoSuggestQuery.SuggestedVenues,
    ) {
      writer.name("nodes")
      Node3.obj(true).nullable().list().nullable().toJson(writer, customScalarAdapters, `value`.nodes)
    }

    public val RESPONSE_NAMES: List<String> = listOf("nodes")
  }

  /**
   * Reads a suggested venue node with the same two-pass pattern as Node: __typename first, then
   * the fragment after a rewind.
   */
  public object Node3 : Adapter<AutoSuggestQuery.Node3> {
    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AutoSuggestQuery.Node3 {
      var typename: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // A venue object without __typename fails here with IllegalStateException before any
      // fragment is read.
      check(typename != null) { "__typename was not found" }
      // Go back to the start of the object so the fragments can be read from it
      reader.rewind()
      val fragments = Fragments.fromJson(reader, customScalarAdapters)
      return AutoSuggestQuery.Node3(
        __typename = typename,
        fragments = fragments
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AutoSuggestQuery.Node3,
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, `value`.__typename)
      // The venue fragment's fields are written into the same object after __typename.
      Fragments.toJson(writer, customScalarAdapters, `value`.fragments)
    }

    public val RESPONSE_NAMES: List<String> = listOf("__typename")

    private object Fragments : Adapter<AutoSuggestQuery.Node3.Fragments> {
      public override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters,
      ): AutoSuggestQuery.Node3.Fragments {
        var typename: String? = null
        while (true) {
          when (reader.selectName(RESPONSE_NAMES)) {
            0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
            else -> break
          }
        }

        // The typename is checked for presence, but its value is not used to pick a fragment.
        check(typename != null) { "__typename was not found" }
        reader.rewind()
        // There is no possibleTypes test here. The venue result fragment is read for every
        // typename from the rewound object.
        val venueResult = VenueResultImpl_ResponseAdapter.VenueResult.fromJson(reader,
            customScalarAdapters)
        return AutoSuggestQuery.Node3.Fragments(
          venueResult = venueResult
        )
      }

      public override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        `value`: AutoSuggestQuery.Node3.Fragments,
      ) {
        // Written unconditionally, matching fromJson, which always reads it.
        VenueResultImpl_ResponseAdapter.VenueResult.toJson(writer, customScalarAdapters,
            `value`.venueResult)
      }

      // Holds a single key because this adapter scans only for __typename.
      public val RESPONSE_NAMES: List<String> = listOf("__typename")
    }
  }
}
