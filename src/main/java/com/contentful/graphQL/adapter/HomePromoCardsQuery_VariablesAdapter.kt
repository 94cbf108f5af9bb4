/*
 * Writes the home promo cards query's variables as JSON name/value pairs. Parsing them back is not
 * supported.
 */
package com.contentful.graphQL.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.contentful.graphQL.HomePromoCardsQuery
import com.contentful.graphQL.type.DateTime

// This file was automatically generated.
object  HomePromoCardsQuery_VariablesAdapter : Adapter<HomePromoCardsQuery> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): HomePromoCardsQuery {
    // Any attempt to read variables fails at once with IllegalStateException.
    throw IllegalStateException("Input type used in output position")
  }

  /**
   * The caller must already have opened the target object, since only names and values are written
   * here, in the order territoriesSlugs, startDate, endDate.
   */
  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: HomePromoCardsQuery) {
    writer.name("territoriesSlugs")
    NullableStringAdapter.list().toJson(writer, customScalarAdapters, value.territoriesSlugs)
    writer.name("startDate")
    // The dates are written by whatever adapter customScalarAdapters holds for the DateTime
    // scalar.
    customScalarAdapters.responseAdapterFor<String>(DateTime.type).toJson(writer, customScalarAdapters, value.startDate)
    writer.name("endDate")
    customScalarAdapters.responseAdapterFor<String>(DateTime.type).toJson(writer, customScalarAdapters, value.endDate)
  }
}
