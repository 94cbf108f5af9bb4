/*
 * Converts the response of ClearSearchHistoryMutation between JSON and its Kotlin types. Data
 * holds an optional clearSearchHistory result, parsed through ClearSearchHistory, which carries a
 * required list of error strings. fromJson reads fields via selectName until no listed name
 * remains, and toJson writes them back in the same order.
 */
package com.garlenex.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.garlenex.graphql.ClearSearchHistoryMutation

object ClearSearchHistoryMutation_ResponseAdapter {
  object Data : Adapter<ClearSearchHistoryMutation.Data> {
    private val RESPONSE_NAMES = listOf<String>(
      "clearSearchHistory"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ClearSearchHistoryMutation.Data {
      var _clearSearchHistory: ClearSearchHistoryMutation.ClearSearchHistory? = null
      loop@ while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // The result may be JSON null or missing; in both cases Data.clearSearchHistory ends up
          // null and nothing is thrown.
          0 -> _clearSearchHistory = ClearSearchHistory.obj().nullable().fromJson(reader,
              customScalarAdapters)
          else -> break@loop
        }
      }
      return ClearSearchHistoryMutation.Data(
        clearSearchHistory = _clearSearchHistory
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: ClearSearchHistoryMutation.Data) {
      writer.name("clearSearchHistory")
      // A null result is written as "clearSearchHistory": null rather than omitted.
      ClearSearchHistory.obj().nullable().toJson(writer, customScalarAdapters, value.clearSearchHistory)
    }
  }

  object ClearSearchHistory : Adapter<ClearSearchHistoryMutation.ClearSearchHistory> {
    private val RESPONSE_NAMES = listOf<String>(
      "errors"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ClearSearchHistoryMutation.ClearSearchHistory {
      var _errors: List<String>? = null
      loop@ while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // errors is read as a list of non-null strings; an empty array gives an empty list,
          // which still passes the check below.
          0 -> _errors = StringAdapter.list().fromJson(reader,
              customScalarAdapters)
          else -> break@loop
        }
      }
      // When the result object exists but lacks errors, !! throws NullPointerException instead of
      // returning a result.
      val errors = _errors!!
      return ClearSearchHistoryMutation.ClearSearchHistory(
        errors = errors
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: ClearSearchHistoryMutation.ClearSearchHistory) {
      writer.name("errors")
      StringAdapter.list().toJson(writer, customScalarAdapters, value.errors)
    }
  }
}
