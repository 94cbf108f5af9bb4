/*
 * Defines a GraphQL query for at most two promo cards that match any of the given territory slugs
 * and whose run covers the requested window. The Apollo runtime reads the query text, name and id
 * through id(), document() and name(). serializeVariables writes the three constructor properties
 * as variables. adapter() parses the reply into Data, then PromoCardCollection, Item and
 * Fragments.
 */
package com.contentful.graphQL

import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.obj
import com.contentful.graphQL.adapter.CategoryPromoCardsQuery_ResponseAdapter
import com.contentful.graphQL.adapter.CategoryPromoCardsQuery_VariablesAdapter
import com.contentful.graphQL.fragment.ContentfulPromotion

/**
 * Fetches up to two promo cards for the given territories that are active
 * between [startDate] and [endDate].
 */
data class CategoryPromoCardsQuery(
  val territoriesSlugs: List<String>,
  val startDate: String,
  val endDate: String,
) : Query<CategoryPromoCardsQuery.Data> {

  companion object {
    val OPERATION_ID: String = "fac59555601dc3203e16cdee275279e6048aea7da79f5a3a2ba9fea9e1cc5420"

    /**
     * A card matches only if its start_date is at or before startDate and its end_date is at or
     * after endDate, so it must cover the whole window. Cards marked web_only are excluded, and
     * results are sorted by order ascending.
     */
    val QUERY_DOCUMENT: String = "query CategoryPromoCards(\$territoriesSlugs: [String]!, \$startDate: DateTime!, \$endDate: DateTime!) { promoCardCollection(limit: 2, where: { territory_slugs_contains_some: \$territoriesSlugs start_date_lte: \$startDate end_date_gte: \$endDate web_only: false } , order: [order_ASC]) { items { __typename ...ContentfulPromotion } } }  fragment ContentfulPromotion on PromoCard { sys { id } backgroundImage { url } ctaPath name }"

    val OPERATION_NAME: String = "CategoryPromoCards"
  }

  override fun id(): String = OPERATION_ID

  override fun document(): String = QUERY_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(writer: com.apollographql.apollo3.api.json.JsonWriter,
      customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters): Unit {
    CategoryPromoCardsQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  override fun adapter(): com.apollographql.apollo3.api.Adapter<Data> =
      CategoryPromoCardsQuery_ResponseAdapter.Data.obj()

  override fun rootField(): com.apollographql.apollo3.api.CompiledField = com.apollographql.apollo3.api.CompiledField.Builder(
    name = "data",
    type = com.contentful.graphQL.type.Query.type
  )
  .selections(selections = com.contentful.graphQL.selections.CategoryPromoCardsQuerySelections.INSTANCE.selections)
  .build()

  data class Data(
    val promoCardCollection: PromoCardCollection?
  ) : Query.Data

  data class PromoCardCollection(
    val items: List<Item?>
  )

  data class Item(
    val __typename: String,
    val fragments: Fragments
  ) {
    data class Fragments(
      val contentfulPromotion: ContentfulPromotion
    )
  }
}
