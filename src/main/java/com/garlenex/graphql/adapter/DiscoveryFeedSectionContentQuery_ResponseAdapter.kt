/*
 * Converts the JSON response of DiscoveryFeedSectionContentQuery to and from its Kotlin data
 * classes, with one adapter object per nesting level. Reading starts at Data and descends through
 * me, discoveryFeed, section and content, each level handing the same JsonReader to its child's
 * adapter through obj(), which opens and closes the child's JSON object. Writing follows the same
 * path with a JsonWriter. Content holds both plain fields and a fragment, so it is read from a
 * buffered object: its own fields are read first, then the object is rewound for Fragments, which
 * hands it to the DiscoveryResults fragment adapter. PageInfo is the leaf reached from Content.
 */
package com.garlenex.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.BooleanAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.IntAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.garlenex.graphql.DiscoveryFeedSectionContentQuery
import com.garlenex.graphql.fragment.DiscoveryResultsImpl_ResponseAdapter

object DiscoveryFeedSectionContentQuery_ResponseAdapter {
  object Data : Adapter<DiscoveryFeedSectionContentQuery.Data> {
    /**
     * selectName returns the index of the matched name in this list, so the numbers in the when
     * branches below must follow the list order.
     */
    private val RESPONSE_NAMES = listOf("me")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        DiscoveryFeedSectionContentQuery.Data {
      var _me: DiscoveryFeedSectionContentQuery.Me? = null
      // Reads fields until selectName gives a result that no branch matches; the else branch then
      // breaks out of the loop, and the value is built from whatever was collected.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _me = Me.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // me is required: if the response lacked it, _me is still null and !! throws
      // NullPointerException.
      return DiscoveryFeedSectionContentQuery.Data(
        me = _me!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: DiscoveryFeedSectionContentQuery.Data
    ) {
      // Each level writes its field name, then lets obj() wrap the child in its own JSON object,
      // mirroring the read path.
      writer.name("me")
      Me.obj().toJson(writer, customScalarAdapters, value.me)
    }
  }

  object Me : Adapter<DiscoveryFeedSectionContentQuery.Me> {
    private val RESPONSE_NAMES = listOf("discoveryFeed")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        DiscoveryFeedSectionContentQuery.Me {
      var _discoveryFeed: DiscoveryFeedSectionContentQuery.DiscoveryFeed? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _discoveryFeed = DiscoveryFeed.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return DiscoveryFeedSectionContentQuery.Me(
        discoveryFeed = _discoveryFeed!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: DiscoveryFeedSectionContentQuery.Me
    ) {
      writer.name("discoveryFeed")
      DiscoveryFeed.obj().toJson(writer, customScalarAdapters, value.discoveryFeed)
    }
  }

  object DiscoveryFeed : Adapter<DiscoveryFeedSectionContentQuery.DiscoveryFeed> {
    private val RESPONSE_NAMES = listOf("section")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        DiscoveryFeedSectionContentQuery.DiscoveryFeed {
      var _section: DiscoveryFeedSectionContentQuery.Section? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _section = Section.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // section is required in the same way as me, so a missing key makes !! throw here.
      return DiscoveryFeedSectionContentQuery.DiscoveryFeed(
        section = _section!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: DiscoveryFeedSectionContentQuery.DiscoveryFeed
    ) {
      writer.name("section")
      Section.obj().toJson(writer, customScalarAdapters, value.section)
    }
  }

  object Section : Adapter<DiscoveryFeedSectionContentQuery.Section> {
    private val RESPONSE_NAMES = listOf("content")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        DiscoveryFeedSectionContentQuery.Section {
      var _content: DiscoveryFeedSectionContentQuery.Content? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // content may be JSON null, in which case it stays null. obj(true) buffers the whole
          // object because Content.fromJson calls reader.rewind() on it.
          0 -> _content = Content.obj(true).nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return DiscoveryFeedSectionContentQuery.Section(
        content = _content
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: DiscoveryFeedSectionContentQuery.Section
    ) {
      writer.name("content")
      // The write goes through the same nullable wrapping, so a null content is written as JSON
      // null.
      Content.obj(true).nullable().toJson(writer, customScalarAdapters, value.content)
    }
  }

  object Content : Adapter<DiscoveryFeedSectionContentQuery.Content> {
    /**
     * __typename is read here as an ordinary field and again by Fragments after the rewind.
     */
    private val RESPONSE_NAMES = listOf("__typename", "pageInfo", "totalCount")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        DiscoveryFeedSectionContentQuery.Content {
      var __typename: String? = null
      var _pageInfo: DiscoveryFeedSectionContentQuery.PageInfo? = null
      var _totalCount: Int? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _pageInfo = PageInfo.obj().fromJson(reader, customScalarAdapters)
          2 -> _totalCount = IntAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Fails with IllegalStateException ("__typename was not found") before any fragment is read,
      // so a response without __typename never reaches the fragment adapter.
      check(__typename != null) {
        "__typename was not found"
      }
      // Read the buffered object again for the fragment fields
      reader.rewind()
      val fragments = Fragments.fromJson(reader, customScalarAdapters)
      // pageInfo and totalCount are required: if either was missing, !! throws
      // NullPointerException here, after the fragment has already been read.
      return DiscoveryFeedSectionContentQuery.Content(
        __typename = __typename!!,
        pageInfo = _pageInfo!!,
        totalCount = _totalCount!!,
        fragments = fragments
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: DiscoveryFeedSectionContentQuery.Content
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      writer.name("pageInfo")
      PageInfo.obj().toJson(writer, customScalarAdapters, value.pageInfo)
      writer.name("totalCount")
      IntAdapter.toJson(writer, customScalarAdapters, value.totalCount)
      // Fragments writes no name of its own, so any fields the fragment adapter writes go into the
      // same JSON object that already holds __typename, pageInfo and totalCount.
      Fragments.toJson(writer, customScalarAdapters, value.fragments)
    }

    /**
     * Reads the fragment view of the same buffered Content object. It scans only __typename and
     * checks it, then rewinds again and passes the reader, now back at the start of that object,
     * to DiscoveryResultsImpl_ResponseAdapter.DiscoveryResults.
     */
    private object Fragments : Adapter<DiscoveryFeedSectionContentQuery.Content.Fragments> {
      private val RESPONSE_NAMES = listOf("__typename")

      override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
          DiscoveryFeedSectionContentQuery.Content.Fragments {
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
        // The scan above has already consumed the object, so without this rewind the fragment
        // adapter would start past the fields it needs.
        reader.rewind()
        val discoveryResults = DiscoveryResultsImpl_ResponseAdapter.DiscoveryResults.fromJson(reader, customScalarAdapters)
        return DiscoveryFeedSectionContentQuery.Content.Fragments(
          discoveryResults = discoveryResults
        )
      }

      override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: DiscoveryFeedSectionContentQuery.Content.Fragments
      ) {
        DiscoveryResultsImpl_ResponseAdapter.DiscoveryResults.toJson(writer,
            customScalarAdapters, value.discoveryResults)
      }
    }
  }

  object PageInfo : Adapter<DiscoveryFeedSectionContentQuery.PageInfo> {
    private val RESPONSE_NAMES = listOf("hasNextPage", "endCursor")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        DiscoveryFeedSectionContentQuery.PageInfo {
      var _hasNextPage: Boolean? = null
      var _endCursor: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _hasNextPage = BooleanAdapter.fromJson(reader, customScalarAdapters)
          // endCursor may be JSON null and then stays null in PageInfo, whereas hasNextPage is
          // required and is checked by !! below.
          1 -> _endCursor = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return DiscoveryFeedSectionContentQuery.PageInfo(
        hasNextPage = _hasNextPage!!,
        endCursor = _endCursor
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: DiscoveryFeedSectionContentQuery.PageInfo
    ) {
      writer.name("hasNextPage")
      BooleanAdapter.toJson(writer, customScalarAdapters, value.hasNextPage)
      writer.name("endCursor")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.endCursor)
    }
  }
}
