/*
 * Turns the JSON of a RushResult GraphQL fragment into its Kotlin data classes and writes them
 * back, using Apollo's JsonReader and JsonWriter. The RushResult adapter reads the shared fields
 * first. It then rewinds the reader and, only when __typename is "UnlockedRush", reads the same
 * object again through AsUnlockedRush, which adds the required shows field. Shows hands each list
 * element to Node, and Node passes that object on through its private Fragments adapter to
 * RushShowResultImpl_ResponseAdapter, rewinding before each second read. Each adapter is a
 * stateless object whose RESPONSE_NAMES list fixes which selectName index maps to which field.
 */
package com.garlenex.graphql.fragment

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.BooleanAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.IntAdapter
import com.apollographql.apollo3.api.NullableAnyAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.evaluate
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.possibleTypes

/**
 * Holds one adapter per generated class of the fragment; Content1 and Content read the same four
 * fields but stay separate because they build different classes.
 */
public object RushResultImpl_ResponseAdapter {
  public object RushResult : Adapter<com.garlenex.graphql.fragment.RushResult> {
    /**
     * The position of each name is the index selectName returns, so the branches in fromJson
     * depend on this order; inserting a name shifts every later branch.
     */
    private val RESPONSE_NAMES: List<String> = listOf("__typename", "id", "active", "startsAt", "timezone", "subscribed", "content", "learnMoreContent")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.garlenex.graphql.fragment.RushResult {
      // Every field starts null so an absent key can be detected; id, active, timezone and
      // subscribed later go through !!, which throws NullPointerException when their key never
      // appeared, while startsAt, content and learnMoreContent may stay null.
      var _typename: String? = null
      var id: Int? = null
      var active: Boolean? = null
      var startsAt: Any? = null
      var timezone: String? = null
      var subscribed: Boolean? = null
      var content: com.garlenex.graphql.fragment.RushResult.Content1? = null
      var learnMoreContent: String? = null
      var asUnlockedRush: com.garlenex.graphql.fragment.RushResult.AsUnlockedRush? = null

      while (true) {
        // Each matched key yields its index and the paired adapter consumes its value; any result
        // outside 0 to 7 ends the loop.
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _typename = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> id = IntAdapter.fromJson(reader, customScalarAdapters)
          2 -> active = BooleanAdapter.fromJson(reader, customScalarAdapters)
          // startsAt is read as an untyped value, so whatever JSON value the server sends is kept
          // without conversion.
          3 -> startsAt = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
          4 -> timezone = StringAdapter.fromJson(reader, customScalarAdapters)
          5 -> subscribed = BooleanAdapter.fromJson(reader, customScalarAdapters)
          // content may be JSON null; obj() wraps Content1 so the reader enters and leaves the
          // nested object around its field reads.
          6 -> content = RushResultImpl_ResponseAdapter.Content1.obj().nullable().fromJson(reader, customScalarAdapters)
          7 -> learnMoreContent = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // The inline fragment below is chosen by __typename, so a response without it fails here
      // with IllegalStateException rather than building a partial result.
      check(_typename != null) {
        "__typename was not found"
      }
      // Begin inline fragment condition "UnlockedRush"
      reader.rewind()
      // evaluate gets an empty variable set and the read typename and is true only when the
      // typename is "UnlockedRush"; for any other typename asUnlockedRush stays null.
      if(possibleTypes("UnlockedRush").evaluate(
      emptySet()
      , _typename)) {
        asUnlockedRush = com.garlenex.graphql.fragment.RushResultImpl_ResponseAdapter.AsUnlockedRush.fromJson(reader, customScalarAdapters)
      }
      // End inline fragment condition "UnlockedRush"
      return com.garlenex.graphql.fragment.RushResult(
        __typename = _typename,
        id = id!!,
        active = active!!,
        startsAt = startsAt,
        timezone = timezone!!,
        subscribed = subscribed!!,
        content = content,
        learnMoreContent = learnMoreContent,
        asUnlockedRush = asUnlockedRush
      )
    }

    /**
     * Opens and closes no JSON object itself; it writes names and values into an object already
     * begun by the caller or an obj() wrapper.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
        value: com.garlenex.graphql.fragment.RushResult) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      writer.name("id")
      IntAdapter.toJson(writer, customScalarAdapters, value.id)
      writer.name("active")
      BooleanAdapter.toJson(writer, customScalarAdapters, value.active)
      writer.name("startsAt")
      NullableAnyAdapter.toJson(writer, customScalarAdapters, value.startsAt)
      writer.name("timezone")
      StringAdapter.toJson(writer, customScalarAdapters, value.timezone)
      writer.name("subscribed")
      BooleanAdapter.toJson(writer, customScalarAdapters, value.subscribed)
      writer.name("content")
      // Uses the same obj().nullable() chain as fromJson, so a null content is written as JSON
      // null.
      Content1.obj().nullable().toJson(writer, customScalarAdapters, value.content)
      writer.name("learnMoreContent")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.learnMoreContent)
      // When set, the inline fragment writes its own full field set into the same object after the
      // shared fields.
      if (value.asUnlockedRush != null) {
        com.garlenex.graphql.fragment.RushResultImpl_ResponseAdapter.AsUnlockedRush.toJson(writer, customScalarAdapters, value.asUnlockedRush)
      }
    }
  }

  /**
   * Every field of the content object is nullable, so an empty JSON object yields a Content1 with
   * four nulls.
   */
  public object Content1 : Adapter<com.garlenex.graphql.fragment.RushResult.Content1> {
    private val RESPONSE_NAMES: List<String> = listOf("body", "info", "rushStarted", "title")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.garlenex.graphql.fragment.RushResult.Content1 {
      var body: String? = null
      var info: String? = null
      var rushStarted: String? = null
      var title: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> body = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          1 -> info = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          2 -> rushStarted = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          3 -> title = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return com.garlenex.graphql.fragment.RushResult.Content1(
        body = body,
        info = info,
        rushStarted = rushStarted,
        title = title
      )
    }

    /**
     * Writes all four keys even when their values are null, so the output always has the same
     * shape.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
        value: com.garlenex.graphql.fragment.RushResult.Content1) {
      writer.name("body")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.body)
      writer.name("info")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.info)
      writer.name("rushStarted")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.rushStarted)
      writer.name("title")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.title)
    }
  }
  /**
   * Reads the UnlockedRush view after RushResult has rewound the reader, so it sees the shared
   * fields a second time and adds shows.
   */
  public object AsUnlockedRush : Adapter<com.garlenex.graphql.fragment.RushResult.AsUnlockedRush> {
    /**
     * Same order as the RushResult list, with shows appended as index 8.
     */
    private val RESPONSE_NAMES: List<String> = listOf("__typename", "id", "active", "startsAt", "timezone", "subscribed", "content", "learnMoreContent", "shows")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.garlenex.graphql.fragment.RushResult.AsUnlockedRush {
      var _typename: String? = null
      var id: Int? = null
      var active: Boolean? = null
      var startsAt: Any? = null
      var timezone: String? = null
      var subscribed: Boolean? = null
      var content: com.garlenex.graphql.fragment.RushResult.Content? = null
      var learnMoreContent: String? = null
      var shows: com.garlenex.graphql.fragment.RushResult.Shows? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _typename = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> id = IntAdapter.fromJson(reader, customScalarAdapters)
          2 -> active = BooleanAdapter.fromJson(reader, customScalarAdapters)
          3 -> startsAt = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
          4 -> timezone = StringAdapter.fromJson(reader, customScalarAdapters)
          5 -> subscribed = BooleanAdapter.fromJson(reader, customScalarAdapters)
          // Builds Content rather than Content1 because the inline fragment has its own generated
          // class for the same selection.
          6 -> content = RushResultImpl_ResponseAdapter.Content.obj().nullable().fromJson(reader, customScalarAdapters)
          7 -> learnMoreContent = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          // shows is read as a non-null object; if the key never appears, the !! on construction
          // throws NullPointerException.
          8 -> shows = RushResultImpl_ResponseAdapter.Shows.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return com.garlenex.graphql.fragment.RushResult.AsUnlockedRush(
        __typename = _typename!!,
        id = id!!,
        active = active!!,
        startsAt = startsAt,
        timezone = timezone!!,
        subscribed = subscribed!!,
        content = content,
        learnMoreContent = learnMoreContent,
        shows = shows!!
      )
    }

    /**
     * Writes __typename and every shared field again, so each call emits the fragment's full field
     * set.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
        value: com.garlenex.graphql.fragment.RushResult.AsUnlockedRush) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      writer.name("id")
      IntAdapter.toJson(writer, customScalarAdapters, value.id)
      writer.name("active")
      BooleanAdapter.toJson(writer, customScalarAdapters, value.active)
      writer.name("startsAt")
      NullableAnyAdapter.toJson(writer, customScalarAdapters, value.startsAt)
      writer.name("timezone")
      StringAdapter.toJson(writer, customScalarAdapters, value.timezone)
      writer.name("subscribed")
      BooleanAdapter.toJson(writer, customScalarAdapters, value.subscribed)
      writer.name("content")
      Content.obj().nullable().toJson(writer, customScalarAdapters, value.content)
      writer.name("learnMoreContent")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.learnMoreContent)
      writer.name("shows")
      Shows.obj().toJson(writer, customScalarAdapters, value.shows)
    }
  }

  public object Content : Adapter<com.garlenex.graphql.fragment.RushResult.Content> {
    private val RESPONSE_NAMES: List<String> = listOf("body", "info", "rushStarted", "title")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.garlenex.graphql.fragment.RushResult.Content {
      var body: String? = null
      var info: String? = null
      var rushStarted: String? = null
      var title: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> body = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          1 -> info = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          2 -> rushStarted = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          3 -> title = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return com.garlenex.graphql.fragment.RushResult.Content(
        body = body,
        info = info,
        rushStarted = rushStarted,
        title = title
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
        value: com.garlenex.graphql.fragment.RushResult.Content) {
      writer.name("body")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.body)
      writer.name("info")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.info)
      writer.name("rushStarted")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.rushStarted)
      writer.name("title")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.title)
    }
  }

  /**
   * A missing or null nodes key leaves nodes null.
   */
  public object Shows : Adapter<com.garlenex.graphql.fragment.RushResult.Shows> {
    private val RESPONSE_NAMES: List<String> = listOf("nodes")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.garlenex.graphql.fragment.RushResult.Shows {
      var nodes: List<com.garlenex.graphql.fragment.RushResult.Node?>? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // obj(true) buffers each node so Node can rewind inside it; read from the inside out,
          // the chain is a nullable node, a list of those, then a nullable list, so [null, {...}]
          // gives a list whose first element is null.
          0 -> nodes = RushResultImpl_ResponseAdapter.Node.obj(true).nullable().list().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return com.garlenex.graphql.fragment.RushResult.Shows(
        nodes = nodes
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
        value: com.garlenex.graphql.fragment.RushResult.Shows) {
      writer.name("nodes")
      // Mirrors the read chain, so a null list and null elements are written back as JSON null.
      Node.obj(true).nullable().list().nullable().toJson(writer, customScalarAdapters, value.nodes)
    }
  }

  /**
   * Reads __typename and then gives the whole node object to Fragments; the rewinds depend on the
   * buffering that obj(true) in Shows sets up.
   */
  public object Node : Adapter<com.garlenex.graphql.fragment.RushResult.Node> {
    private val RESPONSE_NAMES: List<String> = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.garlenex.graphql.fragment.RushResult.Node {
      var _typename: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Every node must carry __typename; a missing one throws IllegalStateException before any
      // fragment is read.
      check(_typename != null) {
        "__typename was not found"
      }
      // Rewinds so Fragments sees the object from its first key, not from where the loop stopped.
      reader.rewind()
      val fragments = Fragments.fromJson(reader, customScalarAdapters)
      return com.garlenex.graphql.fragment.RushResult.Node(
        __typename = _typename,
        fragments = fragments
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
        value: com.garlenex.graphql.fragment.RushResult.Node) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      // The fragment's fields go into the same JSON object right after __typename.
      Fragments.toJson(writer, customScalarAdapters, value.fragments)
    }

    /**
     * Used only by Node; it repeats the __typename check and the rewind so the RushShowResult
     * adapter always starts at the first key of the object.
     */
    private object Fragments : Adapter<com.garlenex.graphql.fragment.RushResult.Node.Fragments> {
      private val RESPONSE_NAMES: List<String> = listOf("__typename")

      override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.garlenex.graphql.fragment.RushResult.Node.Fragments {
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
        reader.rewind()
        // The fragment's own fields are not read here; RushShowResultImpl_ResponseAdapter parses
        // them from the rewound reader.
        val rushShowResult = RushShowResultImpl_ResponseAdapter.RushShowResult.fromJson(reader, customScalarAdapters)
        return com.garlenex.graphql.fragment.RushResult.Node.Fragments(
          rushShowResult = rushShowResult
        )
      }

      override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
          value: com.garlenex.graphql.fragment.RushResult.Node.Fragments) {
        // Only delegates, because __typename was already written by Node.toJson.
        RushShowResultImpl_ResponseAdapter.RushShowResult.toJson(writer, customScalarAdapters, value.rushShowResult)
      }
    }
  }
}
