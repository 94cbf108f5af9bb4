/*
 * Converts promotion JSON to and from the ContentfulPromotion data classes. The outer adapter
 * reads top-level keys by index and hands the nested sys and backgroundImage objects to the Sys
 * and BackgroundImage adapters through obj(). The image adapter is wrapped in nullable() because
 * that object may be null. Each fromJson loops until selectName stops matching, then builds the
 * value and fails on a missing required field.
 */
package com.contentful.graphQL.fragment

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object ContentfulPromotionImpl_ResponseAdapter {
  object ContentfulPromotion : Adapter<com.contentful.graphQL.fragment.ContentfulPromotion> {
    /**
     * The list order fixes the branch numbers in fromJson below, so reordering it without
     * reordering the when branches would assign values to the wrong fields.
     */
    private val RESPONSE_NAMES: List<String> = listOf("sys", "backgroundImage", "ctaPath", "name")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.contentful.graphQL.fragment.ContentfulPromotion {
      var sys: com.contentful.graphQL.fragment.ContentfulPromotion.Sys? = null
      var backgroundImage: com.contentful.graphQL.fragment.ContentfulPromotion.BackgroundImage? = null
      var ctaPath: String? = null
      var name: String? = null
      while (true) {
        // A result outside 0..3 ends the loop, so fields are read only while names in
        // RESPONSE_NAMES keep coming.
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> sys = Sys.obj().fromJson(reader, customScalarAdapters)
          // Because of nullable(), a JSON null becomes a null backgroundImage rather than being
          // passed to the inner adapter.
          1 -> backgroundImage = BackgroundImage.obj().nullable().fromJson(reader, customScalarAdapters)
          2 -> ctaPath = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          3 -> name = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // sys!! throws a NullPointerException when the sys key never appeared, as in {"name":"x"}
      // alone; the other three fields simply stay null.
      return com.contentful.graphQL.fragment.ContentfulPromotion(
        sys = sys!!,
        backgroundImage = backgroundImage,
        ctaPath = ctaPath,
        name = name
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.contentful.graphQL.fragment.ContentfulPromotion,
    ) {
      // All four keys are written on every call, null values included, in the same order as
      // RESPONSE_NAMES.
      writer.name("sys")
      Sys.obj().toJson(writer, customScalarAdapters, value.sys)
      writer.name("backgroundImage")
      BackgroundImage.obj().nullable().toJson(writer, customScalarAdapters,
          value.backgroundImage)
      writer.name("ctaPath")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.ctaPath)
      writer.name("name")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.name)
    }
  }

  /**
   * Reads and writes the sys object; id is its only field and it is required.
   */
  object Sys : Adapter<com.contentful.graphQL.fragment.ContentfulPromotion.Sys> {
    private val RESPONSE_NAMES: List<String> = listOf("id")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.contentful.graphQL.fragment.ContentfulPromotion.Sys {
      var id: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // id!! throws when the object had no id key, for example an empty {} sys.
      return com.contentful.graphQL.fragment.ContentfulPromotion.Sys(
        id = id!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.contentful.graphQL.fragment.ContentfulPromotion.Sys,
    ) {
      writer.name("id")
      StringAdapter.toJson(writer, customScalarAdapters, value.id)
    }
  }

  /**
   * Handles the image object. Unlike Sys, its url may be null, so an empty {} yields
   * BackgroundImage(url = null).
   */
  object BackgroundImage : Adapter<com.contentful.graphQL.fragment.ContentfulPromotion.BackgroundImage> {
    private val RESPONSE_NAMES: List<String> = listOf("url")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.contentful.graphQL.fragment.ContentfulPromotion.BackgroundImage {
      var url: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> url = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return com.contentful.graphQL.fragment.ContentfulPromotion.BackgroundImage(
        url = url
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.contentful.graphQL.fragment.ContentfulPromotion.BackgroundImage,
    ) {
      writer.name("url")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.url)
    }
  }
}
