/*
 * Converts the JSON response of SuggestedSectionNamesQuery into its model classes and back, with
 * one adapter object per nesting level: Data holds Me, Me holds DiscoveryFeed, DiscoveryFeed holds
 * a list of SuggestedSection, and each SuggestedSection has an optional Header and Content, whose
 * Content holds a list of Node. Each fromJson reads the fields of the current object through
 * selectName and hands each nested object to the next adapter through obj(), which opens and
 * closes that JSON object around the call. It builds its model once the loop ends. Each toJson
 * writes the same keys in the order they are listed, relying on obj() at the caller to have begun
 * the object. Fields without nullable() are required, and the !! on them throws when the key never
 * appeared.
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
import com.garlenex.graphql.SuggestedSectionNamesQuery

public object SuggestedSectionNamesQuery_ResponseAdapter {
  public object Data : Adapter<SuggestedSectionNamesQuery.Data> {
    /**
     * selectName returns the index of the matched key in this list, so index 0 here means "me";
     * adding a field means extending this list and the when branches together.
     */
    private val RESPONSE_NAMES: List<String> = listOf("me")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        SuggestedSectionNamesQuery.Data {
      var me: SuggestedSectionNamesQuery.Me? = null

      // Fields may arrive in any order, and a key seen twice keeps its last value; the else branch
      // ends the loop when selectName returns anything but a listed index.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> me = Me.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // If "me" was never read, the variable is still null and !! throws a NullPointerException
      // instead of building a partial Data.
      return SuggestedSectionNamesQuery.Data(
        me = me!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: SuggestedSectionNamesQuery.Data
    ) {
      writer.name("me")
      // obj() writes the braces of the nested object, so the Me adapter writes only its own
      // key/value pairs.
      Me.obj().toJson(writer, customScalarAdapters, value.me)
    }
  }

  public object Me : Adapter<SuggestedSectionNamesQuery.Me> {
    private val RESPONSE_NAMES: List<String> = listOf("discoveryFeed")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        SuggestedSectionNamesQuery.Me {
      var discoveryFeed: SuggestedSectionNamesQuery.DiscoveryFeed? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> discoveryFeed = DiscoveryFeed.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      return SuggestedSectionNamesQuery.Me(
        discoveryFeed = discoveryFeed!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: SuggestedSectionNamesQuery.Me
    ) {
      writer.name("discoveryFeed")
      DiscoveryFeed.obj().toJson(writer, customScalarAdapters, value.discoveryFeed)
    }
  }

  public object DiscoveryFeed : Adapter<SuggestedSectionNamesQuery.DiscoveryFeed> {
    private val RESPONSE_NAMES: List<String> = listOf("suggestedSections")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        SuggestedSectionNamesQuery.DiscoveryFeed {
      var suggestedSections: List<SuggestedSectionNamesQuery.SuggestedSection>? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // Because of the outer nullable(), a JSON null yields a null list, and a missing key
          // also leaves null, since no !! follows.
          0 ->
              suggestedSections =
              SuggestedSection.obj().list().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      return SuggestedSectionNamesQuery.DiscoveryFeed(
        suggestedSections = suggestedSections
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: SuggestedSectionNamesQuery.DiscoveryFeed
    ) {
      writer.name("suggestedSections")
      SuggestedSection.obj().list().nullable().toJson(writer, customScalarAdapters,
          value.suggestedSections)
    }
  }

  public object SuggestedSection : Adapter<SuggestedSectionNamesQuery.SuggestedSection> {
    /**
     * The when branches depend on this order: 0 is header, 1 is name, 2 is content.
     */
    private val RESPONSE_NAMES: List<String> = listOf("header", "name", "content")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        SuggestedSectionNamesQuery.SuggestedSection {
      var header: SuggestedSectionNamesQuery.Header? = null
      var name: String? = null
      var content: SuggestedSectionNamesQuery.Content? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> header = Header.obj().nullable().fromJson(reader, customScalarAdapters)
          1 -> name = StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> content = Content.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // Only name is required here; header and content may be null, either from a JSON null or
      // from a missing key.
      return SuggestedSectionNamesQuery.SuggestedSection(
        header = header,
        name = name!!,
        content = content
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: SuggestedSectionNamesQuery.SuggestedSection
    ) {
      // All three keys are always written; the nullable() wrappers emit JSON null for a null
      // header or content.
      writer.name("header")
      Header.obj().nullable().toJson(writer, customScalarAdapters, value.header)

      writer.name("name")
      StringAdapter.toJson(writer, customScalarAdapters, value.name)

      writer.name("content")
      Content.obj().nullable().toJson(writer, customScalarAdapters, value.content)
    }
  }

  public object Header : Adapter<SuggestedSectionNamesQuery.Header> {
    private val RESPONSE_NAMES: List<String> = listOf("title")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        SuggestedSectionNamesQuery.Header {
      var title: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> title = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      return SuggestedSectionNamesQuery.Header(
        title = title!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: SuggestedSectionNamesQuery.Header
    ) {
      writer.name("title")
      StringAdapter.toJson(writer, customScalarAdapters, value.title)
    }
  }

  public object Content : Adapter<SuggestedSectionNamesQuery.Content> {
    private val RESPONSE_NAMES: List<String> = listOf("nodes")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        SuggestedSectionNamesQuery.Content {
      var nodes: List<SuggestedSectionNamesQuery.Node?>? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // The outer nullable() lets the whole list be null, and the inner one lets single
          // entries be null, so [null, {"__typename":"X"}] reads as a two-element list whose first
          // element is null.
          0 ->
              nodes =
              Node.obj().nullable().list().nullable().fromJson(reader,
              customScalarAdapters)
          else -> break
        }
      }

      return SuggestedSectionNamesQuery.Content(
        nodes = nodes
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: SuggestedSectionNamesQuery.Content
    ) {
      writer.name("nodes")
      Node.obj().nullable().list().nullable().toJson(writer, customScalarAdapters, value.nodes)
    }
  }

  public object Node : Adapter<SuggestedSectionNamesQuery.Node> {
    private val RESPONSE_NAMES: List<String> = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        SuggestedSectionNamesQuery.Node {
      var __typename: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // A Node keeps only its type name, and a node object without __typename makes !! throw.
      return SuggestedSectionNamesQuery.Node(
        __typename = __typename!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: SuggestedSectionNamesQuery.Node
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    }
  }
}
