/*
 * Converts the JSON response of the unsubscribeRushEvent mutation to and from typed objects, with
 * one adapter object per nesting level. Reading goes Data, then UnsubscribeRushEvent, then Rush,
 * then Fragments, and each level hands the same reader down through obj() and nullable() wrappers;
 * writing follows the same path. Rush is read through a buffered obj(true) wrapper. This lets Rush
 * and then its Fragments each scan the object for __typename, rewind to the object's start, and
 * pass the same fields on again, ending in the shared RushResult adapter. Each inner toJson writes
 * only names and values; the obj() wrapper one level up adds the braces.
 */
@file:Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
        "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
        "RedundantVisibilityModifier", "RedundantUnitReturnType", "RemoveRedundantQualifierName",
        "UNUSED_PARAMETER", "unused")

package com.garlenex.graphql.adapter

import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.garlenex.graphql.UnsubscribeRushEventMutation
import com.garlenex.graphql.fragment.RushResultImpl_ResponseAdapter

object UnsubscribeRushEventMutation_ResponseAdapter {
  object Data : com.apollographql.apollo3.api.Adapter<UnsubscribeRushEventMutation.Data> {
    /**
     * selectName returns the index of a matched name in this list, and that index picks the branch
     * in fromJson, so the list order must match the when branches.
     */
    private val RESPONSE_NAMES: List<String> = listOf("unsubscribeRushEvent")

    override fun fromJson(reader: com.apollographql.apollo3.api.json.JsonReader,
            customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters):
            UnsubscribeRushEventMutation.Data {
      var _unsubscribeRushEvent: UnsubscribeRushEventMutation.UnsubscribeRushEvent? = null
      // Keys are matched by name, so they may arrive in any order. Any selectName result other
      // than 0 ends the loop, so if the key is absent the field stays null and Data is built with
      // a null unsubscribeRushEvent.
      loop@ while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _unsubscribeRushEvent =
              UnsubscribeRushEvent.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break@loop
        }
      }
      return UnsubscribeRushEventMutation.Data(
          unsubscribeRushEvent = _unsubscribeRushEvent
      )
    }

    override fun toJson(writer: com.apollographql.apollo3.api.json.JsonWriter,
        customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters,
        value: UnsubscribeRushEventMutation.Data) {
      writer.name("unsubscribeRushEvent")
      UnsubscribeRushEvent.obj().nullable().toJson(writer, customScalarAdapters, value.unsubscribeRushEvent)
    }
  }

  object UnsubscribeRushEvent :
      com.apollographql.apollo3.api.Adapter<UnsubscribeRushEventMutation.UnsubscribeRushEvent> {
    /**
     * Index 0 is errors and 1 is rush; if a key repeats, the later value overwrites the earlier
     * one.
     */
    private val FIELD_NAMES: List<String> = listOf("errors", "rush")

    override fun fromJson(reader: com.apollographql.apollo3.api.json.JsonReader,
            customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters):
            UnsubscribeRushEventMutation.UnsubscribeRushEvent {
      var _errors: List<String>? = null
      var _rush: UnsubscribeRushEventMutation.Rush? = null
      loop@ while (true) {
        when (reader.selectName(FIELD_NAMES)) {
          0 -> _errors = com.apollographql.apollo3.api.StringAdapter.list().fromJson(reader, customScalarAdapters)
          // obj(true) buffers the whole rush object so that Rush.fromJson can call reader.rewind()
          // and read the same fields a second time for its fragment.
          1 -> _rush = Rush.obj(true).nullable().fromJson(reader, customScalarAdapters)
          else -> break@loop
        }
      }
      // errors is required: if the key never appeared, _errors is still null and !! throws
      // NullPointerException, while a missing rush simply stays null.
      return UnsubscribeRushEventMutation.UnsubscribeRushEvent(
          errors = _errors!!,
          rush = _rush
      )
    }

    override fun toJson(writer: com.apollographql.apollo3.api.json.JsonWriter,
        customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters,
        value: UnsubscribeRushEventMutation.UnsubscribeRushEvent) {
      writer.name("errors")
      com.apollographql.apollo3.api.StringAdapter.list().toJson(writer, customScalarAdapters, value.errors)
      writer.name("rush")
      // nullable() writes a JSON null when value.rush is null, and otherwise writes the object
      // through Rush.toJson.
      Rush.obj(true).nullable().toJson(writer, customScalarAdapters, value.rush)
    }
  }

  object Rush : com.apollographql.apollo3.api.Adapter<UnsubscribeRushEventMutation.Rush> {
    private val RESPONSE_NAMES: List<String> = listOf("__typename")

    override fun fromJson(reader: com.apollographql.apollo3.api.json.JsonReader,
            customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters):
            UnsubscribeRushEventMutation.Rush {
      var __typename: String? = null
      loop@ while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = com.apollographql.apollo3.api.StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break@loop
        }
      }
      // A rush object without __typename fails here with IllegalStateException, before any
      // fragment data is read.
      check(__typename != null) { "__typename was not found" }
      // Rewinding to the start of the buffered object lets Fragments see every field again,
      // including __typename.
      reader.rewind()
      val fragments =
          Fragments.fromJson(reader, customScalarAdapters)
      return UnsubscribeRushEventMutation.Rush(
          __typename = __typename,
          fragments = fragments
      )
    }

    override fun toJson(writer: com.apollographql.apollo3.api.json.JsonWriter,
        customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters,
        value: UnsubscribeRushEventMutation.Rush) {
      writer.name("__typename")
      com.apollographql.apollo3.api.StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      // The fragment's fields are written into the same object right after __typename, not under a
      // nested key.
      Fragments.toJson(writer, customScalarAdapters, value.fragments)
    }

    private object Fragments :
        com.apollographql.apollo3.api.Adapter<UnsubscribeRushEventMutation.Rush.Fragments> {
      private val RESPONSE_NAMES: List<String> = listOf("__typename")

      override fun fromJson(reader: com.apollographql.apollo3.api.json.JsonReader,
          customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters):
          UnsubscribeRushEventMutation.Rush.Fragments {
        var __typename: String? = null
        loop@ while (true) {
          when (reader.selectName(RESPONSE_NAMES)) {
            0 -> __typename = com.apollographql.apollo3.api.StringAdapter.fromJson(reader, customScalarAdapters)
            else -> break@loop
          }
        }
        // This is the same check-then-rewind as in Rush: the scan only confirms that __typename is
        // present, and the rewind lets RushResult read from the object's first field.
        check(__typename != null) { "__typename was not found" }
        reader.rewind()
        val rushResult = RushResultImpl_ResponseAdapter.RushResult.fromJson(reader, customScalarAdapters)
        return UnsubscribeRushEventMutation.Rush.Fragments(
          rushResult = rushResult
        )
      }

      override fun toJson(writer: com.apollographql.apollo3.api.json.JsonWriter,
          customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters,
          value: UnsubscribeRushEventMutation.Rush.Fragments) {
        // No object is opened here, so RushResult's fields merge into the rush object that is
        // already being written.
        RushResultImpl_ResponseAdapter.RushResult.toJson(writer, customScalarAdapters, value.rushResult)
      }
    }
  }
}
