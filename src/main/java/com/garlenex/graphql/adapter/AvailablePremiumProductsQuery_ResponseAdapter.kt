/*
 * Converts the JSON response of AvailablePremiumProductsQuery into its Kotlin types and back.
 * Parsing runs top-down: Data reads premium, Premium reads products, Products reads a list of
 * Node, and each Node reads its scalar fields plus perks, whose list holds Node1 entries with a
 * name and a value. Every fromJson gathers fields into nullable locals in a loop driven by
 * selectName, then enforces required fields with !! before building the object. Each toJson writes
 * the same fields in RESPONSE_NAMES order, nulls included, so written output can be read back by
 * fromJson.
 */
package com.garlenex.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.DoubleAdapter
import com.apollographql.apollo3.api.NullableIntAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.garlenex.graphql.AvailablePremiumProductsQuery

object AvailablePremiumProductsQuery_ResponseAdapter {
  object Data : Adapter<AvailablePremiumProductsQuery.Data> {
    /**
     * selectName returns a position in this list, and the when branches below are keyed on those
     * positions, so the order here must match the branches.
     */
    private val RESPONSE_NAMES = listOf<String>(
      "premium"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AvailablePremiumProductsQuery.Data {
      var _premium: AvailablePremiumProductsQuery.Premium? = null
      // Runs until selectName yields no listed name; each match overwrites the local, so a
      // repeated field keeps its last value.
      loop@ while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // obj() wraps Premium so the nested JSON object is opened and closed around its
          // fromJson, which then only sees field names and values.
          0 -> _premium = Premium.obj().fromJson(reader,
              customScalarAdapters)
          else -> break@loop
        }
      }
      // premium is required: if the response never names it, !! throws NullPointerException
      // instead of building Data.
      val premium = _premium!!
      return AvailablePremiumProductsQuery.Data(
        premium = premium
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AvailablePremiumProductsQuery.Data) {
      writer.name("premium")
      // premium is non-null in Data, so it is always written as an object.
      Premium.obj().toJson(writer, customScalarAdapters, value.premium)
    }
  }

  object Premium : Adapter<AvailablePremiumProductsQuery.Premium> {
    private val RESPONSE_NAMES = listOf<String>(
      "products"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AvailablePremiumProductsQuery.Premium {
      var _products: AvailablePremiumProductsQuery.Products? = null
      loop@ while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _products = Products.obj().fromJson(reader,
              customScalarAdapters)
          else -> break@loop
        }
      }
      // Same rule as Data.premium: a Premium without products fails here.
      val products = _products!!
      return AvailablePremiumProductsQuery.Premium(
        products = products
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AvailablePremiumProductsQuery.Premium) {
      writer.name("products")
      Products.obj().toJson(writer, customScalarAdapters, value.products)
    }
  }

  object Products : Adapter<AvailablePremiumProductsQuery.Products> {
    private val RESPONSE_NAMES = listOf<String>(
      "nodes"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AvailablePremiumProductsQuery.Products {
      var _nodes:
          List<AvailablePremiumProductsQuery.Node?>? = null
      loop@ while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // Wrappers read from the inside out: each element is a Node object that may be null, the
          // elements form a list, and the list itself may be null, so "nodes": null gives null and
          // [null, {...}] gives a two-item list whose first item is null.
          0 -> _nodes = Node.obj().nullable().list().nullable().fromJson(reader, customScalarAdapters)
          else -> break@loop
        }
      }
      // nodes is optional, so a missing field leaves it null rather than failing.
      return AvailablePremiumProductsQuery.Products(
        nodes = _nodes
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AvailablePremiumProductsQuery.Products) {
      writer.name("nodes")
      Node.obj().nullable().list().nullable().toJson(writer, customScalarAdapters, value.nodes)
    }
  }

  object Node : Adapter<AvailablePremiumProductsQuery.Node> {
    /**
     * Eight names map to branches 0 through 7 in fromJson; adding a field needs both a name here
     * and a branch with the matching index.
     */
    private val RESPONSE_NAMES = listOf<String>(
      "billingCycle",
      "chargifyProductHandle",
      "finePrint",
      "name",
      "perks",
      "price",
      "priorityRank",
      "termsAndConditions"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AvailablePremiumProductsQuery.Node {
      var _billingCycle: String? = null
      var _chargifyProductHandle: String? = null
      var _finePrint: String? = null
      var _name: String? = null
      var _perks: AvailablePremiumProductsQuery.Perks? = null
      var _price: Double? = null
      var _priorityRank: Int? = null
      var _termsAndConditions: String? = null
      loop@ while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // billingCycle, chargifyProductHandle, name and price use non-null adapters, while
          // finePrint, priorityRank and termsAndConditions use nullable ones that accept a JSON
          // null.
          0 -> _billingCycle = StringAdapter.fromJson(reader,
              customScalarAdapters)
          1 -> _chargifyProductHandle = StringAdapter.fromJson(reader,
              customScalarAdapters)
          2 -> _finePrint = NullableStringAdapter.fromJson(reader,
              customScalarAdapters)
          3 -> _name = StringAdapter.fromJson(reader,
              customScalarAdapters)
          4 -> _perks = Perks.obj().fromJson(reader,
              customScalarAdapters)
          5 -> _price = DoubleAdapter.fromJson(reader, customScalarAdapters)
          6 -> _priorityRank = NullableIntAdapter.fromJson(reader,
              customScalarAdapters)
          7 -> _termsAndConditions = NullableStringAdapter.fromJson(reader,
              customScalarAdapters)
          else -> break@loop
        }
      }
      // Only the five required fields are checked; the three nullable ones pass through as null
      // when they are missing or null in the JSON.
      val billingCycle = _billingCycle!!
      val chargifyProductHandle = _chargifyProductHandle!!
      val name = _name!!
      val perks = _perks!!
      val price = _price!!
      return AvailablePremiumProductsQuery.Node(
        billingCycle = billingCycle,
        chargifyProductHandle = chargifyProductHandle,
        finePrint = _finePrint,
        name = name,
        perks = perks,
        price = price,
        priorityRank = _priorityRank,
        termsAndConditions = _termsAndConditions
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AvailablePremiumProductsQuery.Node) {
      // Writes all eight fields in RESPONSE_NAMES order; nullable fields are written as JSON null
      // rather than left out.
      writer.name("billingCycle")
      StringAdapter.toJson(writer, customScalarAdapters, value.billingCycle)
      writer.name("chargifyProductHandle")
      StringAdapter.toJson(writer, customScalarAdapters, value.chargifyProductHandle)
      writer.name("finePrint")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.finePrint)
      writer.name("name")
      StringAdapter.toJson(writer, customScalarAdapters, value.name)
      writer.name("perks")
      Perks.obj().toJson(writer, customScalarAdapters, value.perks)
      writer.name("price")
      DoubleAdapter.toJson(writer, customScalarAdapters, value.price)
      writer.name("priorityRank")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.priorityRank)
      writer.name("termsAndConditions")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.termsAndConditions)
    }
  }

  object Perks : Adapter<AvailablePremiumProductsQuery.Perks> {
    private val RESPONSE_NAMES = listOf<String>(
      "nodes"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AvailablePremiumProductsQuery.Perks {
      var _nodes:
          List<AvailablePremiumProductsQuery.Node1?>? = null
      loop@ while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // Same two-level nullability as Products.nodes, but with Node1 elements.
          0 -> _nodes = Node1.obj().nullable().list().nullable().fromJson(reader, customScalarAdapters)
          else -> break@loop
        }
      }
      return AvailablePremiumProductsQuery.Perks(
        nodes = _nodes
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AvailablePremiumProductsQuery.Perks) {
      writer.name("nodes")
      Node1.obj().nullable().list().nullable().toJson(writer, customScalarAdapters, value.nodes)
    }
  }

  object Node1 : Adapter<AvailablePremiumProductsQuery.Node1> {
    private val RESPONSE_NAMES = listOf<String>(
      "name",
      "value"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AvailablePremiumProductsQuery.Node1 {
      var _name: String? = null
      var _value: Int? = null
      loop@ while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _name = StringAdapter.fromJson(reader,
              customScalarAdapters)
          // value may be null or missing while name is required; for {"name":"x"} the result is
          // Node1(name = "x", value = null).
          1 -> _value = NullableIntAdapter.fromJson(reader,
              customScalarAdapters)
          else -> break@loop
        }
      }
      val name = _name!!
      return AvailablePremiumProductsQuery.Node1(
        name = name,
        value = _value
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AvailablePremiumProductsQuery.Node1) {
      writer.name("name")
      StringAdapter.toJson(writer, customScalarAdapters, value.name)
      writer.name("value")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.value)
    }
  }
}
