/*
 * Converts the JSON response of the listings filters query into ListingsFiltersQuery model objects
 * and writes those objects back to JSON. Each nested adapter handles one level: Data reads
 * listingsSearch, which reads total and globalAggregates, which reads four optional lists whose
 * elements go through Category, Neighborhood, PriceRange and Venue. Every fromJson follows one
 * pattern: nullable local holders are filled as selectName matches known field names in any order,
 * and required fields are then forced non-null. Every toJson emits its fields in the fixed order
 * of its RESPONSE_NAMES list.
 */
package com.garlenex.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.IntAdapter
import com.apollographql.apollo3.api.NullableDoubleAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.garlenex.graphql.ListingsFiltersQuery

object ListingsFiltersQuery_ResponseAdapter {
  object Data : Adapter<ListingsFiltersQuery.Data> {
    /**
     * The position of each name in this list is the index selectName returns, so the when branches
     * below must keep the same order.
     */
    private val RESPONSE_NAMES: List<String> = listOf("listingsSearch")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        ListingsFiltersQuery.Data {
      var listingsSearch: ListingsFiltersQuery.ListingsSearch? = null

      // Fields can arrive in any order, and unknown names are skipped by selectName. The loop ends
      // on any index outside the list, which selectName returns once no known field is left.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // obj() wraps the nested adapter so that it consumes the braces of the JSON object,
          // while the nested adapter reads only the fields inside them.
          0 -> listingsSearch =
              ListingsSearch.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // The model requires listingsSearch, so !! throws NullPointerException when the field was
      // absent or null.
      return ListingsFiltersQuery.Data(
        listingsSearch = listingsSearch!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: ListingsFiltersQuery.Data,
    ) {
      // Each field name has to be written immediately before its value. The braces around these
      // pairs are written by whoever calls this adapter, which for nested levels is the obj()
      // wrapper.
      writer.name("listingsSearch")
      ListingsSearch.obj().toJson(writer, customScalarAdapters, value.listingsSearch)
    }
  }

  object ListingsSearch : Adapter<ListingsFiltersQuery.ListingsSearch> {
    private val RESPONSE_NAMES: List<String> = listOf("total", "globalAggregates")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        ListingsFiltersQuery.ListingsSearch {
      var total: Int? = null
      var globalAggregates: ListingsFiltersQuery.GlobalAggregates? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // total is read with the non-null IntAdapter. If the field is absent entirely, the !!
          // below catches it.
          0 -> total = IntAdapter.fromJson(reader, customScalarAdapters)
          1 -> globalAggregates =
              GlobalAggregates.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // Both fields are required. For example, a response carrying only total parses that value
      // and then throws at globalAggregates!!.
      return ListingsFiltersQuery.ListingsSearch(
        total = total!!,
        globalAggregates = globalAggregates!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: ListingsFiltersQuery.ListingsSearch,
    ) {
      writer.name("total")
      IntAdapter.toJson(writer, customScalarAdapters, value.total)
      writer.name("globalAggregates")
      GlobalAggregates.obj().toJson(writer, customScalarAdapters, value.globalAggregates)
    }
  }

  object GlobalAggregates : Adapter<ListingsFiltersQuery.GlobalAggregates> {
    /**
     * Indices 0 to 3 map, in order, to categories, neighborhoods, priceRanges and venues in the
     * when below.
     */
    private val RESPONSE_NAMES: List<String> = listOf("categories", "neighborhoods", "priceRanges",
        "venues")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        ListingsFiltersQuery.GlobalAggregates {
      var categories: List<ListingsFiltersQuery.Category>? = null
      var neighborhoods: List<ListingsFiltersQuery.Neighborhood>? = null
      var priceRanges: List<ListingsFiltersQuery.PriceRange>? = null
      var venues: List<ListingsFiltersQuery.Venue>? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // obj().list().nullable() is applied inside out. nullable accepts a JSON null for the
          // whole list, list reads the array, and obj reads each element as an object. A null
          // element is therefore not accepted, only a null list.
          0 -> categories =
              Category.obj().list().nullable().fromJson(reader, customScalarAdapters)
          1 -> neighborhoods =
              Neighborhood.obj().list().nullable().fromJson(reader, customScalarAdapters)
          2 -> priceRanges =
              PriceRange.obj().list().nullable().fromJson(reader, customScalarAdapters)
          3 -> venues =
              Venue.obj().list().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // Unlike the levels above, this level applies no !!. Any of the four lists stays null when
      // its field was JSON null or missing from the response.
      return ListingsFiltersQuery.GlobalAggregates(
        categories = categories,
        neighborhoods = neighborhoods,
        priceRanges = priceRanges,
        venues = venues
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: ListingsFiltersQuery.GlobalAggregates,
    ) {
      writer.name("categories")
      // The write chain mirrors the read chain, so a null list is written as JSON null rather than
      // omitted.
      Category.obj().list().nullable().toJson(writer, customScalarAdapters, value.categories)
      writer.name("neighborhoods")
      Neighborhood.obj().list().nullable().toJson(writer, customScalarAdapters, value.neighborhoods)
      writer.name("priceRanges")
      PriceRange.obj().list().nullable().toJson(writer, customScalarAdapters, value.priceRanges)
      writer.name("venues")
      Venue.obj().list().nullable().toJson(writer, customScalarAdapters, value.venues)
    }
  }

  object Category : Adapter<ListingsFiltersQuery.Category> {
    private val RESPONSE_NAMES: List<String> = listOf("key", "name", "slug")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        ListingsFiltersQuery.Category {
      // The Category key is an Int, while the Neighborhood and PriceRange keys are Strings.
      var key: Int? = null
      var name: String? = null
      var slug: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> key = IntAdapter.fromJson(reader, customScalarAdapters)
          1 -> name = StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> slug = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // All three Category fields are required. For example, a category with key 3 and a name but
      // no slug throws at slug!!.
      return ListingsFiltersQuery.Category(
        key = key!!,
        name = name!!,
        slug = slug!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: ListingsFiltersQuery.Category,
    ) {
      writer.name("key")
      IntAdapter.toJson(writer, customScalarAdapters, value.key)
      writer.name("name")
      StringAdapter.toJson(writer, customScalarAdapters, value.name)
      writer.name("slug")
      StringAdapter.toJson(writer, customScalarAdapters, value.slug)
    }
  }

  object Neighborhood : Adapter<ListingsFiltersQuery.Neighborhood> {
    private val RESPONSE_NAMES: List<String> = listOf("key")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        ListingsFiltersQuery.Neighborhood {
      // The only Neighborhood field is a required String key. An entry without it throws at key!!
      // below.
      var key: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> key = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      return ListingsFiltersQuery.Neighborhood(
        key = key!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: ListingsFiltersQuery.Neighborhood,
    ) {
      writer.name("key")
      StringAdapter.toJson(writer, customScalarAdapters, value.key)
    }
  }

  object PriceRange : Adapter<ListingsFiltersQuery.PriceRange> {
    private val RESPONSE_NAMES: List<String> = listOf("key", "from", "to")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        ListingsFiltersQuery.PriceRange {
      var key: String? = null
      // from and to are optional bounds and stay null when absent or JSON null. For example,
      // {"key":"a","from":100.0} parses to PriceRange(key="a", from=100.0, to=null), and only key
      // is forced non-null.
      var from: Double? = null
      var to: Double? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> key = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> from = NullableDoubleAdapter.fromJson(reader, customScalarAdapters)
          2 -> to = NullableDoubleAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      return ListingsFiltersQuery.PriceRange(
        key = key!!,
        from = from,
        to = to
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: ListingsFiltersQuery.PriceRange,
    ) {
      writer.name("key")
      StringAdapter.toJson(writer, customScalarAdapters, value.key)
      writer.name("from")
      // NullableDoubleAdapter writes JSON null for a missing bound, so both "from" and "to" names
      // always appear in the output.
      NullableDoubleAdapter.toJson(writer, customScalarAdapters, value.from)
      writer.name("to")
      NullableDoubleAdapter.toJson(writer, customScalarAdapters, value.to)
    }
  }

  object Venue : Adapter<ListingsFiltersQuery.Venue> {
    private val RESPONSE_NAMES: List<String> = listOf("key", "name")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        ListingsFiltersQuery.Venue {
      // key is required and goes through !!. name uses NullableStringAdapter and may stay null.
      var key: Int? = null
      var name: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> key = IntAdapter.fromJson(reader, customScalarAdapters)
          1 -> name = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      return ListingsFiltersQuery.Venue(
        key = key!!,
        name = name
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: ListingsFiltersQuery.Venue,
    ) {
      writer.name("key")
      IntAdapter.toJson(writer, customScalarAdapters, value.key)
      writer.name("name")
      // A null Venue name is written as JSON null, so the field is kept in the output.
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.name)
    }
  }
}
