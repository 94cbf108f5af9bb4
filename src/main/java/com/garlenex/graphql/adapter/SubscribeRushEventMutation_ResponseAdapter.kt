/*
 * Converts the JSON result of SubscribeRushEventMutation to Kotlin objects and back. Data holds an
 * optional subscribeRushEvent, which carries a required list of error strings and an optional rush
 * object. Rush is read through a buffered object adapter: its __typename is checked first, then
 * the reader rewinds so Fragments, and after another rewind the shared RushResult fragment
 * adapter, can read the same fields. Writing follows the same path, placing __typename and the
 * fragment's fields in one object.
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
import com.garlenex.graphql.SubscribeRushEventMutation
import com.garlenex.graphql.fragment.RushResultImpl_ResponseAdapter

public object SubscribeRushEventMutation_ResponseAdapter {
  public object Data : Adapter<SubscribeRushEventMutation.Data> {
    private val RESPONSE_NAMES: List<String> = listOf("subscribeRushEvent")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        SubscribeRushEventMutation.Data {
      var _subscribeRushEvent: SubscribeRushEventMutation.SubscribeRushEvent? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // nullable() turns a JSON null here into a null subscribeRushEvent instead of a parse
          // failure.
          0 -> _subscribeRushEvent =
              SubscribeRushEvent.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return SubscribeRushEventMutation.Data(
        subscribeRushEvent = _subscribeRushEvent
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: SubscribeRushEventMutation.Data,
    ) {
      writer.name("subscribeRushEvent")
      // A null value is written as JSON null under the same name, so the key is present either
      // way.
      SubscribeRushEvent.obj().nullable().toJson(writer, customScalarAdapters,
          value.subscribeRushEvent)
    }
  }

  public object SubscribeRushEvent : Adapter<SubscribeRushEventMutation.SubscribeRushEvent> {
    /**
     * selectName returns 0 for errors and 1 for rush, whichever order the keys arrive in.
     */
    private val RESPONSE_NAMES: List<String> = listOf("errors", "rush")

    public override
        fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        SubscribeRushEventMutation.SubscribeRushEvent {
      var _errors: List<String>? = null
      var _rush: SubscribeRushEventMutation.Rush? = null
      while (true) {
        // For example, {"errors":[],"rush":null} sets _errors to an empty list and leaves _rush
        // null; then selectName returns a value outside 0 and 1 and the loop ends.
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _errors = StringAdapter.list().fromJson(reader, customScalarAdapters)
          // Rush is read with obj(true) so its own fromJson can rewind and re-read the buffered
          // object.
          1 -> _rush = Rush.obj(
              true).nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // errors must appear (an empty list is accepted), otherwise !! throws; rush may be missing
      // or null.
      return SubscribeRushEventMutation.SubscribeRushEvent(
        errors = _errors!!,
        rush = _rush
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: SubscribeRushEventMutation.SubscribeRushEvent,
    ) {
      writer.name("errors")
      StringAdapter.list().toJson(writer, customScalarAdapters, value.errors)
      writer.name("rush")
      Rush.obj(true).nullable().toJson(writer, customScalarAdapters, value.rush)
    }
  }

  public object Rush : Adapter<SubscribeRushEventMutation.Rush> {
    private val RESPONSE_NAMES: List<String> = listOf("__typename")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        SubscribeRushEventMutation.Rush {
      var _typename: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Without __typename the object is rejected with IllegalStateException before any fragment
      // parsing.
      check(_typename != null) {
        "__typename was not found"
      }

      // The loop consumed the fields; rewinding returns to the object's start so Fragments sees
      // every field.
      reader.rewind()
      val _fragments = Fragments.fromJson(reader, customScalarAdapters)
      return SubscribeRushEventMutation.Rush(_typename, _fragments)
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: SubscribeRushEventMutation.Rush,
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      Fragments.toJson(writer, customScalarAdapters, value.fragments)
    }

    private object Fragments : Adapter<SubscribeRushEventMutation.Rush.Fragments> {
      private val RESPONSE_NAMES: List<String> = listOf("__typename")

      public override
          fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
          SubscribeRushEventMutation.Rush.Fragments {
        var _typename: String? = null
        while (true) {
          when (reader.selectName(RESPONSE_NAMES)) {
            0 -> _typename = StringAdapter.fromJson(reader, customScalarAdapters)
            else -> break
          }
        }
        check(_typename != null) {
          "__typename was not found"
        }

        // Rewinds again so RushResult parses the whole object from its first field.
        reader.rewind()
        val _rushResult = RushResultImpl_ResponseAdapter.RushResult.fromJson(reader,
            customScalarAdapters)
        return SubscribeRushEventMutation.Rush.Fragments(
          rushResult = _rushResult
        )
      }

      public override
          fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        `value`: SubscribeRushEventMutation.Rush.Fragments,
      ) {
        // Only the fragment's fields are written here; the enclosing Rush.toJson already wrote
        // __typename and the object boundaries come from its obj wrapper.
        RushResultImpl_ResponseAdapter.RushResult.toJson(writer, customScalarAdapters,
            value.rushResult)
      }
    }
  }
}
