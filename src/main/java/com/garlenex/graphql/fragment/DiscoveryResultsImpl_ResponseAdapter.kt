/*
 * Converts the DiscoveryResults fragment to and from JSON. DiscoveryResults reads the results
 * array, and each element goes to Result. Result first reads __typename, then rewinds the buffered
 * element to read it again for AsCategory when the type is Category, and rewinds once more for
 * Fragments, which parses ListingCard for Event and Listing. Writing follows the same steps,
 * emitting each optional part only when it is present.
 */
package com.garlenex.graphql.fragment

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

object DiscoveryResultsImpl_ResponseAdapter {
  object DiscoveryResults : Adapter<com.garlenex.graphql.fragment.DiscoveryResults> {
    private val responseNames = listOf("results")

    override fun fromJson(
      reader: JsonReader,
      customScalarAdapters: CustomScalarAdapters,
    ): com.garlenex.graphql.fragment.DiscoveryResults {
      var results: List<com.garlenex.graphql.fragment.DiscoveryResults.Result?>? = null

      while (true) {
        when (reader.selectName(responseNames)) {
          // Reading from the outside in: the outer nullable() allows a null array, list() reads
          // the array, the inner nullable() allows null elements, and obj(true) buffers each
          // element so Result can rewind over it. For example, [null, {...}] gives a list whose
          // first entry is null.
          0 -> results = Result.obj(true).nullable().list().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // results is not forced non-null, so both a missing field and a JSON null produce null here.
      return com.garlenex.graphql.fragment.DiscoveryResults(
        results = results
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.garlenex.graphql.fragment.DiscoveryResults,
    ) {
      writer.name("results")
      Result.obj(true).nullable().list().nullable().toJson(writer, customScalarAdapters, value.results)
    }
  }

  object Result : Adapter<com.garlenex.graphql.fragment.DiscoveryResults.Result> {
    private val responseNames = listOf("__typename")

    override fun fromJson(
      reader: JsonReader,
      customScalarAdapters: CustomScalarAdapters,
    ): com.garlenex.graphql.fragment.DiscoveryResults.Result {
      var typename: String? = null
      var asCategory: com.garlenex.graphql.fragment.DiscoveryResults.AsCategory? = null

      while (true) {
        when (reader.selectName(responseNames)) {
          0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // An element without __typename fails here with IllegalStateException, before any rewind.
      check(typename != null) {
        "__typename was not found"
      }

      // Read the same object again for the type condition and the fragment fields
      reader.rewind()
      // This checks __typename against Category: a value of "Category" parses AsCategory, while
      // "Listing" leaves asCategory null.
      if(possibleTypes("Category").evaluate(setOf<String>(), typename)) {
        // AsCategory reads until it reaches the end of the object, so the reader is no longer at
        // the start afterwards.
        asCategory = AsCategory.fromJson(reader, customScalarAdapters)
      }
      // The rewind runs whether or not AsCategory read anything, so Fragments always starts from
      // the beginning of the object.
      reader.rewind()
      val fragments = Fragments.fromJson(reader, customScalarAdapters)
      return com.garlenex.graphql.fragment.DiscoveryResults.Result(
        __typename = typename,
        asCategory = asCategory,
        fragments = fragments
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.garlenex.graphql.fragment.DiscoveryResults.Result,
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      // The Category fields are written only when they were parsed, into the same object after
      // __typename.
      if (value.asCategory != null) {
        AsCategory.toJson(writer, customScalarAdapters, value.asCategory)
      }
      Fragments.toJson(writer, customScalarAdapters, value.fragments)
    }

    private object Fragments : Adapter<com.garlenex.graphql.fragment.DiscoveryResults.Result.Fragments> {
      private val responseNames = listOf("__typename")

      override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters,
      ): com.garlenex.graphql.fragment.DiscoveryResults.Result.Fragments {
        var typename: String? = null
        var listingCard: ListingCard? = null

        while (true) {
          when (reader.selectName(responseNames)) {
            0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
            else -> break
          }
        }
        check(typename != null) {
          "__typename was not found"
        }

        // The loop above consumed the object, so this rewind is needed before the ListingCard
        // adapter reads it.
        reader.rewind()
        // Event and Listing match the card fragment. For a typename of "Category", listingCard
        // stays null, so that result has asCategory set but no card.
        if(possibleTypes("Event","Listing").evaluate(setOf<String>(), typename)) {
          listingCard = ListingCardImpl_ResponseAdapter.ListingCard.fromJson(reader, customScalarAdapters)
        }
        return com.garlenex.graphql.fragment.DiscoveryResults.Result.Fragments(
          listingCard = listingCard
        )
      }

      override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: com.garlenex.graphql.fragment.DiscoveryResults.Result.Fragments,
      ) {
        // When listingCard is null, nothing is written for the fragment.
        if (value.listingCard != null) {
          ListingCardImpl_ResponseAdapter.ListingCard.toJson(writer, customScalarAdapters,
              value.listingCard)
        }
      }
    }
  }

  object AsCategory : Adapter<com.garlenex.graphql.fragment.DiscoveryResults.AsCategory> {
    /**
     * Indexes 0 to 3 from selectName match the when branches below, so fields are read in whatever
     * order the JSON lists them.
     */
    private val responseNames = listOf("__typename", "id", "imageUrl", "name")

    override fun fromJson(
      reader: JsonReader,
      customScalarAdapters: CustomScalarAdapters,
    ): com.garlenex.graphql.fragment.DiscoveryResults.AsCategory {
      var typename: String? = null
      var id: Int? = null
      var imageUrl: String? = null
      var name: String? = null

      while (true) {
        when (reader.selectName(responseNames)) {
          0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> id = IntAdapter.fromJson(reader, customScalarAdapters)
          2 -> imageUrl = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          3 -> name = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // __typename and id are required, and a missing one throws NullPointerException through !!,
      // while a missing imageUrl or name simply becomes null.
      return com.garlenex.graphql.fragment.DiscoveryResults.AsCategory(
        __typename = typename!!,
        id = id!!,
        imageUrl = imageUrl,
        name = name
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.garlenex.graphql.fragment.DiscoveryResults.AsCategory,
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      writer.name("id")
      IntAdapter.toJson(writer, customScalarAdapters, value.id)
      // NullableStringAdapter writes a JSON null when the value is null, so all four names are
      // always emitted.
      writer.name("imageUrl")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.imageUrl)
      writer.name("name")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.name)
    }
  }
}
