/*
 * Converts the JSON response of EventRushQuery to and from Kotlin data classes. Data holds a
 * nullable event, Event holds a required id and a nullable rush, and Rush carries only its
 * __typename plus a fragment. Rush is read from a buffered object: its own __typename is read
 * first, then the reader is rewound, and Fragments scans __typename again, rewinds once more and
 * hands the object to the RushResult fragment adapter. Writing follows the same path, with the
 * fragment's output placed inside the Rush object.
 */
package com.garlenex.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.IntAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.garlenex.graphql.EventRushQuery
import com.garlenex.graphql.fragment.RushResultImpl_ResponseAdapter

object EventRushQuery_ResponseAdapter {
  object Data : Adapter<EventRushQuery.Data> {
    private val RESPONSE_NAMES = listOf("event")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        EventRushQuery.Data {
      var _event: EventRushQuery.Event? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // A JSON null event yields Data(event = null) rather than an error; Event reads the
          // value only when it is a non-null object.
          0 -> _event = Event.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return EventRushQuery.Data(
        event = _event
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: EventRushQuery.Data
    ) {
      writer.name("event")
      Event.obj().nullable().toJson(writer, customScalarAdapters, value.event)
    }
  }

  object Event : Adapter<EventRushQuery.Event> {
    private val RESPONSE_NAMES = listOf("id", "rush")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        EventRushQuery.Event {
      var _id: Int? = null
      var _rush: EventRushQuery.Rush? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _id = IntAdapter.fromJson(reader, customScalarAdapters)
          // obj(true) buffers the rush object so that Rush.fromJson can rewind it; a JSON null
          // rush stays null.
          1 -> _rush = Rush.obj(true).nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // id is required: a response without it leaves _id null, and !! throws NullPointerException.
      return EventRushQuery.Event(
        id = _id!!,
        rush = _rush
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: EventRushQuery.Event
    ) {
      writer.name("id")
      IntAdapter.toJson(writer, customScalarAdapters, value.id)
      writer.name("rush")
      Rush.obj(true).nullable().toJson(writer, customScalarAdapters, value.rush)
    }
  }

  object Rush : Adapter<EventRushQuery.Rush> {
    private val RESPONSE_NAMES = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        EventRushQuery.Rush {
      var __typename: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Throws IllegalStateException with "__typename was not found" when the key is absent,
      // before the fragment is read.
      check(__typename != null) {
        "__typename was not found"
      }
      // Read the buffered object again for the fragment fields
      reader.rewind()
      val fragments = Fragments.fromJson(reader, customScalarAdapters)
      return EventRushQuery.Rush(
        __typename = __typename!!,
        fragments = fragments
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: EventRushQuery.Rush
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      // The fragment adapter writes with no key of its own, into the same object right after
      // __typename.
      Fragments.toJson(writer, customScalarAdapters, value.fragments)
    }

    /**
     * Uses the same two-pass read as Rush: __typename is scanned and checked, then reader.rewind()
     * puts the reader back at the start of the buffered object so
     * RushResultImpl_ResponseAdapter.RushResult can read from there.
     */
    private object Fragments : Adapter<EventRushQuery.Rush.Fragments> {
      private val RESPONSE_NAMES = listOf("__typename")

      override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
          EventRushQuery.Rush.Fragments {
        var typename: String? = null
        while (true) {
          when (reader.selectName(RESPONSE_NAMES)) {
            0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
            else -> break
          }
        }
        check(typename != null) {
          "__typename was not found"
        }
        reader.rewind()
        val rushResult = RushResultImpl_ResponseAdapter.RushResult.fromJson(reader, customScalarAdapters)
        return EventRushQuery.Rush.Fragments(
          rushResult = rushResult
        )
      }

      override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: EventRushQuery.Rush.Fragments
      ) {
        RushResultImpl_ResponseAdapter.RushResult.toJson(writer, customScalarAdapters,
            value.rushResult)
      }
    }
  }
}
