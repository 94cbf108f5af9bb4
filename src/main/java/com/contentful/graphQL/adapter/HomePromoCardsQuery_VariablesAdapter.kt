package com.contentful.graphQL.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.Adapters
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.contentful.graphQL.HomePromoCardsQuery
import com.contentful.graphQL.type.DateTime

// This file was automatically generated.
object  HomePromoCardsQuery_VariablesAdapter : Adapter<HomePromoCardsQuery> {
  /**
   * Variables are only ever written. Reading them back always throws IllegalStateException.
   */
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): HomePromoCardsQuery {
    throw IllegalStateException("Input type used in output position")
  }

  /**
   * Writes the three variables in this fixed order. startDate and endDate both use DateTime.type,
   * so they are encoded alike.
   */
  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: HomePromoCardsQuery) {
    writer.u1("territoriesSlugs")
    Adapters.a(Adapters.i).toJson(writer, customScalarAdapters, value.territoriesSlugs)
    writer.u1("startDate")
    customScalarAdapters.d(DateTime.type).toJson(writer, customScalarAdapters, value.startDate)
    writer.u1("endDate")
    customScalarAdapters.d(DateTime.type).toJson(writer, customScalarAdapters, value.endDate)
  }
}
