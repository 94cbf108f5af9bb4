/*
 * Decodes and re-encodes the response of the sort-methods query. Data reads the single top-level
 * field as a list of objects and hands each element to ListingSortMethod, which reads a required
 * name and an optional label. Each fromJson walks the object's keys through selectName, stores the
 * fields it recognises, and builds the model once the loop ends. If a required field is missing
 * from the JSON, the failure is a NullPointerException from the non-null assertion when the model
 * is built, not a parse error.
 */
package com.garlenex.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.obj
import com.garlenex.graphql.ListingsSortMethodsQuery

/**
 * Maps JSON responses to instances of [ListingsSortMethodsQuery]
 */
object ListingsSortMethodsQuery_ResponseAdapter {

  object Data : Adapter<ListingsSortMethodsQuery.Data> {
    private val RESPONSE_NAMES: List<String> = listOf(
      "listingSortMethods"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ListingsSortMethodsQuery.Data {
      var _listingSortMethods: List<ListingsSortMethodsQuery.ListingSortMethod>? = null
      while (true) {
        // The returned index matches the key's position in RESPONSE_NAMES, and any other result,
        // such as the end of the object, leaves the loop.
        when (reader.selectName(RESPONSE_NAMES)) {
          // obj() opens and closes each element's braces around the ListingSortMethod adapter, and
          // list() iterates over the JSON array.
          0 -> _listingSortMethods = ListingSortMethod.obj().list().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return ListingsSortMethodsQuery.Data(
        listingSortMethods = _listingSortMethods!!
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: ListingsSortMethodsQuery.Data) {
      writer.name("listingSortMethods")
      ListingSortMethod.obj().list().toJson(writer, customScalarAdapters, value.listingSortMethods)
    }
  }

  object ListingSortMethod : Adapter<ListingsSortMethodsQuery.ListingSortMethod> {
    private val RESPONSE_NAMES: List<String> = listOf(
      "name",
      "label"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ListingsSortMethodsQuery.ListingSortMethod {
      var _name: String? = null
      var _label: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _name = StringAdapter.fromJson(reader, customScalarAdapters)
          // A JSON null label is kept as a null Kotlin value, but a missing name fails at the !!
          // below.
          1 -> _label = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return ListingsSortMethodsQuery.ListingSortMethod(
        name = _name!!,
        label = _label
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: ListingsSortMethodsQuery.ListingSortMethod) {
      writer.name("name")
      StringAdapter.toJson(writer, customScalarAdapters, value.name)
      writer.name("label")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.label)
    }
  }
}
