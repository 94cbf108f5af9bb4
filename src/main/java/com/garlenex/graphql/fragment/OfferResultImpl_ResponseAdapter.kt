/*
 * Converts OfferResult to and from its JSON object. fromJson reads the id, name and
 * allowedQuantities keys in any order into local variables, then builds the data class, and toJson
 * writes the same three keys back in a fixed order.
 */
package com.garlenex.graphql.fragment

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.IntAdapter
import com.apollographql.apollo3.api.NullableIntAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable

@Suppress("RedundantExplicitType", "RedundantVisibilityModifier") 
public object OfferResultImpl_ResponseAdapter {
  public object OfferResult: Adapter<com.garlenex.graphql.fragment.OfferResult> {
    private val RESPONSE_NAMES: List<String> = listOf("id", "name", "allowedQuantities")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.garlenex.graphql.fragment.OfferResult {
      // All three fields are optional, so a missing key or a JSON null gives null and no field
      // causes a failure at construction.
      var _id: Int? = null
      var _name: String? = null
      var _allowedQuantities: List<Int>? = null
      while (true) {
        // The else branch stops reading once selectName returns any index other than 0 to 2; if a
        // key is repeated, its last value wins.
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _id = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          1 -> _name = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          // nullable() allows the whole list to be null, but the IntAdapter inside list() needs
          // each element to be a non-null number, so [1, 2] reads while [1, null] does not.
          2 ->
              _allowedQuantities = IntAdapter.list().nullable().fromJson(reader,
              customScalarAdapters)

          else -> break
        }
      }

      return com.garlenex.graphql.fragment.OfferResult(
        id = _id,
        name = _name,
        allowedQuantities = _allowedQuantities
      )
    }

    /**
     * Null values are still written under their keys, so the output always contains all three
     * names in RESPONSE_NAMES order.
     */
    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: com.garlenex.graphql.fragment.OfferResult,
    ) {
      writer.name("id")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.id)

      writer.name("name")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.name)

      writer.name("allowedQuantities")
      IntAdapter.list().nullable().toJson(writer, customScalarAdapters,
          value.allowedQuantities)
    }
  }
}
