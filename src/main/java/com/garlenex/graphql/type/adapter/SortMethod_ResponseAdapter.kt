/*
 * Maps the SortMethod enum to and from its raw JSON string, reading through
 * SortMethod.fromRawValue and writing the enum's rawValue.
 */
package com.garlenex.graphql.type.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.garlenex.graphql.type.SortMethod

object SortMethod_ResponseAdapter : Adapter<SortMethod> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): SortMethod
      {
    // A null string result fails here with an exception and never reaches fromRawValue.
    val __value = reader.nextString()!!
    return SortMethod.fromRawValue(__value)
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: SortMethod,
  ) {
    // Writes a bare string value, not a name, so the caller must first position the writer at a
    // key or array slot.
    writer.value(value.rawValue)
  }
}
