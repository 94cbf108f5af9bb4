/*
 * Turns the JSON response of RecentSearchesQuery into nested Kotlin objects and back: Data holds
 * the required me object, Me holds the required searchQueries object, and SearchQueries hands its
 * fields to the shared RecentSearches fragment adapter. SearchQueries is read through a buffered
 * object adapter, so once its __typename is found the reader can rewind and read the same object
 * again, first in Fragments and then in the fragment adapter. On write, __typename and the
 * fragment's fields go into one JSON object.
 */
package com.garlenex.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.garlenex.graphql.RecentSearchesQuery
import com.garlenex.graphql.fragment.RecentSearchesImpl_ResponseAdapter

public object RecentSearchesQuery_ResponseAdapter {
  public object Data : Adapter<RecentSearchesQuery.Data> {
    /**
     * The position in this list is what selectName returns, so 0 means the me key.
     */
    private val RESPONSE_NAMES: List<String> = listOf("me")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        RecentSearchesQuery.Data {
      var _me: RecentSearchesQuery.Me? = null
      while (true) {
        // Any result other than 0 ends the loop, so fields are read until selectName reports no
        // further listed name.
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _me = Me.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // me is required: if the key never appeared, _me is still null and !! throws
      // NullPointerException.
      return RecentSearchesQuery.Data(
        me = _me!!
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: RecentSearchesQuery.Data,
    ) {
      writer.name("me")
      Me.obj().toJson(writer, customScalarAdapters, value.me)
    }
  }

  public object Me : Adapter<RecentSearchesQuery.Me> {
    private val RESPONSE_NAMES: List<String> = listOf("searchQueries")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        RecentSearchesQuery.Me {
      var _searchQueries: RecentSearchesQuery.SearchQueries? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // obj(true) buffers the whole object so SearchQueries can call rewind() and parse it a
          // second time.
          0 -> _searchQueries = SearchQueries.obj(
              true).fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return RecentSearchesQuery.Me(
        searchQueries = _searchQueries!!
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: RecentSearchesQuery.Me,
    ) {
      writer.name("searchQueries")
      SearchQueries.obj(true).toJson(writer, customScalarAdapters, value.searchQueries)
    }
  }

  public object SearchQueries : Adapter<RecentSearchesQuery.SearchQueries> {
    private val RESPONSE_NAMES: List<String> = listOf("__typename")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        RecentSearchesQuery.SearchQueries {
      var _typename: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // __typename must be present before the fragments are read; a response without it fails here
      // with IllegalStateException.
      check(_typename != null) {
        "__typename was not found"
      }

      // Rewinds to the start of the buffered object, because the loop above consumed its fields
      // and Fragments needs to see all of them again.
      reader.rewind()
      val _fragments = Fragments.fromJson(reader, customScalarAdapters)
      return RecentSearchesQuery.SearchQueries(_typename, _fragments)
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: RecentSearchesQuery.SearchQueries,
    ) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      // Fragments writes the fragment fields into this same object, after __typename, without
      // opening a nested one.
      Fragments.toJson(writer, customScalarAdapters, value.fragments)
    }

    private object Fragments : Adapter<RecentSearchesQuery.SearchQueries.Fragments> {
      private val RESPONSE_NAMES: List<String> = listOf("__typename")

      public override
          fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
          RecentSearchesQuery.SearchQueries.Fragments {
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

        // Second rewind: the fragment adapter reads the object from its first field, independently
        // of the __typename scan just done.
        reader.rewind()
        val _recentSearches = RecentSearchesImpl_ResponseAdapter.RecentSearches.fromJson(reader,
            customScalarAdapters)
        return RecentSearchesQuery.SearchQueries.Fragments(
          recentSearches = _recentSearches
        )
      }

      public override
          fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        `value`: RecentSearchesQuery.SearchQueries.Fragments,
      ) {
        RecentSearchesImpl_ResponseAdapter.RecentSearches.toJson(writer, customScalarAdapters,
            value.recentSearches)
      }
    }
  }
}
