/*
 * Writes the variables of ListingsFiltersQuery as JSON fields, including query or filters only
 * when that variable is Optional.Present. A variable that is absent is left out, while one present
 * with a null value is written as null. Reading variables is not supported.
 */
package com.garlenex.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.present
import com.garlenex.graphql.ListingsFiltersQuery
import com.garlenex.graphql.type.adapter.Filters_InputAdapter

object ListingsFiltersQuery_VariablesAdapter : Adapter<ListingsFiltersQuery> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      ListingsFiltersQuery {
    // error throws IllegalStateException on any attempt to parse variables.
    error("Input type used in output position")
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: ListingsFiltersQuery,
  ) {
    if (value.query is Optional.Present) {
      writer.name("query")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.query)
    }
    if (value.filters is Optional.Present) {
      writer.name("filters")
      // obj writes the braces, nullable handles an explicit null, and present unwraps the
      // Optional.
      Filters_InputAdapter.obj().nullable().present().toJson(writer,
          customScalarAdapters, value.filters)
    }
  }
}
