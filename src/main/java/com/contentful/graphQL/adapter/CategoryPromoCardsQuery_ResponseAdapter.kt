/*
 * Converts the JSON response of the category promo cards query into CategoryPromoCardsQuery
 * objects, and writes those objects back out. Data reads the optional promoCardCollection, and
 * PromoCardCollection reads its required items list. Each Item reads __typename, rewinds to the
 * start of the same JSON object, and lets the nested Fragments adapter read it again for the
 * promotion fragment. Every adapter here is a stateless singleton, so one instance serves all
 * calls.
 */
package com.contentful.graphQL.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.contentful.graphQL.CategoryPromoCardsQuery
import com.contentful.graphQL.fragment.ContentfulPromotionImpl_ResponseAdapter

// This file was automatically generated.
object  CategoryPromoCardsQuery_ResponseAdapter {
  object Data : Adapter<CategoryPromoCardsQuery.Data> {
    /**
     * Index 0 of this list is the only name the read loop acts on, so its position must match the
     * when branch below.
     */
    private final val RESPONSE_NAMES: List<String> = listOf("promoCardCollection")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CategoryPromoCardsQuery.Data {
      var _promoCardCollection: CategoryPromoCardsQuery.PromoCardCollection? = null

      // Reads fields until selectName returns something other than 0, which happens once no
      // further listed name is found.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0    ->  {
            _promoCardCollection = PromoCardCollection.obj().nullable().fromJson(reader, customScalarAdapters)
          }
          else ->  {
            break
          }
        }
      }
      // If the key never appeared, the value stays null, so {} gives Data(promoCardCollection =
      // null) rather than an error.
      return CategoryPromoCardsQuery.Data(
        promoCardCollection = _promoCardCollection
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: CategoryPromoCardsQuery.Data) {
      writer.name("promoCardCollection")
      PromoCardCollection.obj().nullable().toJson(writer, customScalarAdapters, value.promoCardCollection)
    }
  }

  object PromoCardCollection : Adapter<CategoryPromoCardsQuery.PromoCardCollection> {
    private final val RESPONSE_NAMES: List<String> = listOf("items")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CategoryPromoCardsQuery.PromoCardCollection {
      var _items: List<CategoryPromoCardsQuery.Item?>? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // obj(true) gives a buffered object adapter, which the reader.rewind call in
          // Item.fromJson needs. nullable() lets single entries be JSON null, so [{...}, null]
          // becomes a two-element list whose second entry is null.
          0    -> _items = Item.obj(true).nullable().list().fromJson(reader, customScalarAdapters)
          else ->  {
            break
          }
        }
      }
      // Unlike the collection, items is required: a collection object with no items key fails here
      // with a NullPointerException.
      return CategoryPromoCardsQuery.PromoCardCollection(
        items = _items!!
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: CategoryPromoCardsQuery.PromoCardCollection) {
      writer.name("items")
      Item.obj(true).nullable().list().toJson(writer, customScalarAdapters, value.items)
    }
  }

  object Item : Adapter<CategoryPromoCardsQuery.Item> {
    private final val RESPONSE_NAMES: List<String> = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CategoryPromoCardsQuery.Item {
      var _typename: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0    -> _typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else ->  {
            break
          }
        }
      }
      // Throws IllegalStateException with the message below when the item object has no
      // __typename.
      checkNotNull(_typename) {
        "__typename was not found"
      }
      // Moves the reader back to the start of this item's object, so the fragment adapter sees
      // every field again.
      reader.rewind()
      val _fragments = Fragments.fromJson(reader, customScalarAdapters)
      return CategoryPromoCardsQuery.Item(
        __typename = _typename!!,
        fragments =
        _fragments
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: CategoryPromoCardsQuery.Item) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      // No name is written for the fragments: their fields go straight into the same object after
      // __typename, and the obj wrapper opens and closes that object.
      Fragments.toJson(writer, customScalarAdapters, value.fragments)
    }

    private object Fragments : Adapter<CategoryPromoCardsQuery.Item.Fragments> {
      private final val RESPONSE_NAMES: List<String> = listOf("__typename")

      override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CategoryPromoCardsQuery.Item.Fragments {
        var _typename: String? = null

        while (true) {
          when (reader.selectName(RESPONSE_NAMES)) {
            0    -> _typename = StringAdapter.fromJson(reader, customScalarAdapters)
            else ->  {
              break
            }
          }
        }
        checkNotNull(_typename) {
          "__typename was not found"
        }
        reader.rewind()
        // The reader is back at the object's start, so the promotion fragment adapter reads the
        // whole item from there.
        val _contentfulPromotion = ContentfulPromotionImpl_ResponseAdapter.ContentfulPromotion.fromJson(reader, customScalarAdapters)
        return CategoryPromoCardsQuery.Item.Fragments(
          contentfulPromotion =
          _contentfulPromotion
        )
      }

      override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: CategoryPromoCardsQuery.Item.Fragments) {
        ContentfulPromotionImpl_ResponseAdapter.ContentfulPromotion.toJson(writer, customScalarAdapters, value.contentfulPromotion)
      }
    }
  }
}
