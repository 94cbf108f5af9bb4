/*
 * Describes the ListingsFilters GraphQL operation for Apollo Kotlin. The instance carries two
 * optional variables, which the variables adapter writes as JSON. The reply is read through the
 * response adapter into the nested Data, ListingsSearch and GlobalAggregates classes. The
 * operation asks listingsSearch for page 1 with perPage 1, so a reply holds the match total and
 * the facet lists for categories, neighborhoods, price ranges and venues rather than listings.
 * Every nested class compares and hashes by value.
 */
package com.garlenex.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.garlenex.graphql.adapter.ListingsFiltersQuery_ResponseAdapter
import com.garlenex.graphql.adapter.ListingsFiltersQuery_VariablesAdapter
import com.garlenex.graphql.type.Filters

/**
 * Both variables default to Optional.Absent, so ListingsFiltersQuery() can be built with no
 * arguments; Absent and Optional.Present(null) are different values in equals and hashCode.
 */
class ListingsFiltersQuery(
  val query: Optional<String?> = Optional.Absent,
  val filters: Optional<Filters?> = Optional.Absent
) : Query<ListingsFiltersQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    ListingsFiltersQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  /**
   * The reply is parsed by the Data response adapter after it is wrapped by obj().
   */
  override fun adapter(): Adapter<Data> = ListingsFiltersQuery_ResponseAdapter.Data.obj()

  /**
   * Builds the root selection for the data object, typed as the schema's Query root type, from the
   * field list held by ListingsFiltersQuerySelections; it mirrors the fields named in
   * OPERATION_DOCUMENT.
   */
  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = com.garlenex.graphql.type.Query.type
  )
  .selections(selections = com.garlenex.graphql.selections.ListingsFiltersQuerySelections.INSTANCE.selections)
  .build()

  /**
   * Two queries are equal when both variables are equal, so identical searches match when the
   * query is used as a map or cache key.
   */
  override fun equals(other: Any?): Boolean = this === other || other is
      ListingsFiltersQuery && query == other.query && filters == other.filters

  override fun hashCode(): Int = query.hashCode() * 31 + filters.hashCode()

  override fun toString(): String = "ListingsFiltersQuery(query=$query, filters=$filters)"

  class Data(
    val listingsSearch: ListingsSearch
  ) : Query.Data {
    override fun equals(other: Any?): Boolean = this === other || other is Data &&
        listingsSearch == other.listingsSearch

    override fun hashCode(): Int = listingsSearch.hashCode()

    override fun toString(): String = "Data(listingsSearch=$listingsSearch)"
  }

  class ListingsSearch(
    val total: Int,
    val globalAggregates: GlobalAggregates
  ) {
    override fun equals(other: Any?): Boolean = this === other || other is ListingsSearch &&
        total == other.total && globalAggregates == other.globalAggregates

    override fun hashCode(): Int = total.hashCode() * 31 + globalAggregates.hashCode()

    override fun toString(): String =
        "ListingsSearch(total=$total, globalAggregates=$globalAggregates)"
  }

  /**
   * Each facet list may be null; hashCode counts a null list as 0, so GlobalAggregates(null, null,
   * null, null) hashes to 0.
   */
  class GlobalAggregates(
    val categories: List<Category>?,
    val neighborhoods: List<Neighborhood>?,
    val priceRanges: List<PriceRange>?,
    val venues: List<Venue>?
  ) {
    override fun equals(other: Any?): Boolean = this === other || other is GlobalAggregates &&
        categories == other.categories && neighborhoods == other.neighborhoods && priceRanges ==
        other.priceRanges && venues == other.venues

    override fun hashCode(): Int {
      var result = categories.hashCode()
      result = 31 * result + neighborhoods.hashCode()
      result = 31 * result + priceRanges.hashCode()
      result = 31 * result + venues.hashCode()
      return result
    }

    override fun toString(): String =
        "GlobalAggregates(categories=$categories, neighborhoods=$neighborhoods, priceRanges=$priceRanges, venues=$venues)"
  }

  class Category(
    val key: Int,
    val name: String,
    val slug: String
  ) {
    override fun equals(other: Any?): Boolean = this === other || other is Category && key == other.key &&
        name == other.name && slug == other.slug

    override fun hashCode(): Int {
      var result = key.hashCode()
      result = 31 * result + name.hashCode()
      result = 31 * result + slug.hashCode()
      return result
    }

    override fun toString(): String = "Category(key=$key, name=$name, slug=$slug)"
  }

  class Neighborhood(
    val key: String
  ) {
    override fun equals(other: Any?): Boolean = this === other || other is Neighborhood && key ==
        other.key

    override fun hashCode(): Int = key.hashCode()

    override fun toString(): String = "Neighborhood(key=$key)"
  }

  /**
   * from and to are nullable, so a range may lack either bound, and a missing bound hashes as 0.
   */
  class PriceRange(
    val key: String,
    val from: Double?,
    val to: Double?
  ) {
    override fun equals(other: Any?): Boolean = this === other || other is PriceRange && key == other.key &&
        from == other.from && to == other.to

    override fun hashCode(): Int {
      var result = key.hashCode()
      result = 31 * result + from.hashCode()
      result = 31 * result + to.hashCode()
      return result
    }

    override fun toString(): String = "PriceRange(key=$key, from=$from, to=$to)"
  }

  class Venue(
    val key: Int,
    val name: String?
  ) {
    override fun equals(other: Any?): Boolean = this === other || other is Venue && key == other.key &&
        name == other.name

    /**
     * Example: Venue(key = 3, name = null) hashes to 31 * 3 + 0 = 93, because Int.hashCode() is
     * the value itself and a null name hashes to 0.
     */
    override fun hashCode(): Int {
      var result = key.hashCode()
      result = 31 * result + name.hashCode()
      return result
    }

    override fun toString(): String = "Venue(key=$key, name=$name)"
  }

  companion object {
    const val OPERATION_ID: String =
        "6b4ac55f965ef35a89941141e12d20eef8643af280c9abe605ef4851a53ca727"

    /**
     * The query text fixes page and perPage to 1 and selects only total and globalAggregates, with
     * no listing fields; each ${'$'} puts a literal dollar sign before a variable name inside the
     * Kotlin string.
     */
    val OPERATION_DOCUMENT: String =
        "query ListingsFilters(${'$'}query: String, ${'$'}filters: Filters) { listingsSearch(query: ${'$'}query, filters: ${'$'}filters, page: 1, perPage: 1) { total globalAggregates { categories { key name slug } neighborhoods { key } priceRanges { key from to } venues { key name } } } }"

    val OPERATION_NAME: String = "ListingsFilters"
  }
}
