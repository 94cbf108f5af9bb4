/*
 * Defines the same promo-card query as the category variant, but with a limit of six and the
 * operation name HomePromoCards. The constructor properties become the $territoriesSlugs,
 * $startDate and $endDate variables via serializeVariables. adapter() decodes the reply into Data,
 * then PromoCardCollection, Item and Fragments.
 */
package com.contentful.graphQL

import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.obj
import com.contentful.graphQL.adapter.HomePromoCardsQuery_ResponseAdapter
import com.contentful.graphQL.adapter.HomePromoCardsQuery_VariablesAdapter
import com.contentful.graphQL.fragment.ContentfulPromotion

/**
 * Fetches up to six promo cards for the given territories that are active
 * between [startDate] and [endDate].
 */
data class HomePromoCardsQuery(
  val territoriesSlugs: List<String>,
  val startDate: String,
  val endDate: String,
) : Query<HomePromoCardsQuery.Data> {

  companion object {
    val OPERATION_ID: String = "e0954c5252f5f215b9fe3fee3b98f44f2fb8453c2c2790387b46fea275ddc330"

    /**
     * A card matches when it shares any territory slug and its start_date ≤ startDate and end_date
     * ≥ endDate, meaning its run spans the full requested window. Cards marked web_only are
     * dropped, and results come back in ascending order.
     */
    val QUERY_DOCUMENT: String = "query HomePromoCards(\$territoriesSlugs: [String]!, \$startDate: DateTime!, \$endDate: DateTime!) { promoCardCollection(limit: 6, where: { territory_slugs_contains_some: \$territoriesSlugs start_date_lte: \$startDate end_date_gte: \$endDate web_only: false } , order: [order_ASC]) { items { __typename ...ContentfulPromotion } } }  fragment ContentfulPromotion on PromoCard { sys { id } backgroundImage { url } ctaPath name }"

    val OPERATION_NAME: String = "HomePromoCards"
  }

  override fun id(): String = OPERATION_ID

  override fun document(): String = QUERY_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(writer: com.apollographql.apollo3.api.json.JsonWriter,
      customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters): Unit {
    HomePromoCardsQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  override fun adapter(): com.apollographql.apollo3.api.Adapter<Data> =
      HomePromoCardsQuery_ResponseAdapter.Data.obj()

  override fun rootField(): com.apollographql.apollo3.api.CompiledField = com.apollographql.apollo3.api.CompiledField.Builder(
    name = "data",
    type = com.contentful.graphQL.type.Query.type
  )
  .selections(selections = com.contentful.graphQL.selections.HomePromoCardsQuerySelections.INSTANCE.selections)
  .build()

  data class Data(
    val promoCardCollection: PromoCardCollection?
  ) : Query.Data

  data class PromoCardCollection(
    val items: List<Item?>
  )

  /**
   * The ContentfulPromotion fields (sys id, background image url, ctaPath, name) sit in fragments
   * rather than directly on Item, next to the __typename the query requests alongside the fragment
   * spread.
   */
  data class Item(
    val __typename: String,
    val fragments: Fragments
  ) {
    data class Fragments(
      val contentfulPromotion: ContentfulPromotion
    )
  }
}
