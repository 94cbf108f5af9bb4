/*
 * Converts the JSON result of the unlockRushEvent mutation into its models and back: Data holds an
 * optional UnlockRushEvent, which holds a required list of error strings and an optional Rush.
 * Rush first reads __typename, then rewinds the reader and hands the same object to its Fragments
 * adapter. Fragments reads the RushResult fragment only when the type is LockedRush or
 * UnlockedRush. The rewinds need a reader that can replay the object, which is why Rush is always
 * wrapped with obj(true), a buffered reader. When writing, the fragment's fields go into the same
 * JSON object as __typename, with no nested key.
 */
package com.garlenex.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.evaluate
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.possibleTypes
import com.garlenex.graphql.UnlockRushEventMutation
import com.garlenex.graphql.fragment.RushResult
import com.garlenex.graphql.fragment.RushResultImpl_ResponseAdapter

public object UnlockRushEventMutation_ResponseAdapter {
  public object Data : Adapter<UnlockRushEventMutation.Data> {
    private val RESPONSE_NAMES: List<String> = listOf("unlockRushEvent")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        UnlockRushEventMutation.Data {
      var unlockRushEvent: UnlockRushEventMutation.UnlockRushEvent? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // A missing or null unlockRushEvent leaves Data with a null field instead of throwing.
          0 -> unlockRushEvent = UnlockRushEvent.obj().nullable().fromJson(reader,
              customScalarAdapters)
          else -> break
        }
      }

      return UnlockRushEventMutation.Data(
        unlockRushEvent = unlockRushEvent
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: UnlockRushEventMutation.Data
    ) {
      writer.name("unlockRushEvent")
      UnlockRushEvent.obj().nullable().toJson(writer, customScalarAdapters,
          value.unlockRushEvent)
    }
  }

  public object UnlockRushEvent : Adapter<UnlockRushEventMutation.UnlockRushEvent> {
    private val RESPONSE_NAMES: List<String> = listOf("errors", "rush")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        UnlockRushEventMutation.UnlockRushEvent {
      var errors: List<String>? = null
      var rush: UnlockRushEventMutation.Rush? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // StringAdapter.list() with no nullable() means that neither the list nor its entries
          // may be JSON null.
          0 -> errors = StringAdapter.list().fromJson(reader, customScalarAdapters)
          // obj(true) buffers the Rush object so that Rush.fromJson can call rewind and read it a
          // second time.
          1 -> rush = Rush.obj(true).nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // errors is required, so a response with no "errors" key makes !! throw, even when rush is
      // present.
      return UnlockRushEventMutation.UnlockRushEvent(
        errors = errors!!,
        rush = rush
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: UnlockRushEventMutation.UnlockRushEvent
    ) {
      writer.name("errors")
      StringAdapter.list().toJson(writer, customScalarAdapters, value.errors)

      writer.name("rush")
      Rush.obj(true).nullable().toJson(writer, customScalarAdapters, value.rush)
    }
  }

  public object Rush : Adapter<UnlockRushEventMutation.Rush> {
    private val RESPONSE_NAMES: List<String> = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        UnlockRushEventMutation.Rush {
      var __typename: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // Without a type name the fragment condition cannot be checked, so the read fails here with
      // an IllegalStateException carrying this message.
      check(__typename != null) {
        "__typename was not found"
      }

      // Read the object again so the fragments see all of its fields.
      reader.rewind()
      val fragments = Fragments.fromJson(reader, customScalarAdapters)
      return UnlockRushEventMutation.Rush(
        __typename = __typename,
        fragments = fragments
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: UnlockRushEventMutation.Rush
    ) {
      // __typename is written first, then the fragment writes its fields into the same object,
      // mirroring how fromJson read both from one object.
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

      Fragments.toJson(writer, customScalarAdapters, value.fragments)
    }

    /**
     * Fragments reads __typename again on its own instead of receiving it from Rush, so it depends
     * only on the reader being positioned at the object's start.
     */
    private object Fragments : Adapter<UnlockRushEventMutation.Rush.Fragments> {
      private val RESPONSE_NAMES: List<String> = listOf("__typename")

      override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
          UnlockRushEventMutation.Rush.Fragments {
        var rushResult: RushResult? = null
        var __typename: String? = null

        while (true) {
          when (reader.selectName(RESPONSE_NAMES)) {
            0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
            else -> break
          }
        }

        check(__typename != null) {
          "__typename was not found"
        }

        // A second rewind is needed because the loop above consumed fields, and the RushResult
        // adapter must start from the object's first field.
        reader.rewind()
        // The RushResult fragment applies only to the locked and unlocked rush types.
        if (possibleTypes("LockedRush", "UnlockedRush").evaluate(emptySet(), __typename)) {
          // evaluate with no variables tests only whether __typename is in the listed set, so
          // "UnlockedRush" reaches this line and any other type name leaves rushResult null.
          rushResult = RushResultImpl_ResponseAdapter.RushResult.fromJson(reader, customScalarAdapters)
        }

        return UnlockRushEventMutation.Rush.Fragments(
          rushResult = rushResult
        )
      }

      override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        `value`: UnlockRushEventMutation.Rush.Fragments
      ) {
        // With no fragment, nothing beyond __typename is written for this object.
        if (value.rushResult != null) {
          RushResultImpl_ResponseAdapter.RushResult.toJson(writer, customScalarAdapters,
              value.rushResult)
        }
      }
    }
  }
}
