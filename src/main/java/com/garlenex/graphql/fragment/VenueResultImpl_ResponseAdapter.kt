/*
 * Converts between JSON and the VenueResult fragment model and its nested Address and Image
 * values. Each fromJson gathers fields into local nullable variables as the reader yields them,
 * then builds the model once no more known fields come. Each toJson writes the same fields back in
 * a fixed order. VenueResult passes its nested address and image objects to the Address and Image
 * adapters through obj(), which opens and closes the nested JSON object around them. The adapters
 * keep no state between calls.
 */
package com.garlenex.graphql.fragment

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableDoubleAdapter
import com.apollographql.apollo3.api.NullableIntAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

public object VenueResultImpl_ResponseAdapter {
  public object VenueResult : Adapter<com.garlenex.graphql.fragment.VenueResult> {
    /**
     * A field's position in this list is the number selectName returns for it, so the when
     * branches below depend on this order: "address", at index 3, goes to the Address adapter.
     */
    private val RESPONSE_NAMES: List<String> = listOf("id", "name", "website", "address",
        "geocodeLatitude", "geocodeLongitude", "image")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): com.garlenex.graphql.fragment.VenueResult {
      // Every field starts as null, so a field the response leaves out stays null in the result;
      // image is the exception, as the return shows.
      var _id: Int? = null
      var _name: String? = null
      var _website: String? = null
      var _address: com.garlenex.graphql.fragment.VenueResult.Address? = null
      var _geocodeLatitude: Double? = null
      var _geocodeLongitude: Double? = null
      var _image: com.garlenex.graphql.fragment.VenueResult.Image? = null
      while(true) {
        // Fields are read in whatever order the reader yields them, and a repeated field
        // overwrites the earlier value. The loop ends at the first result that is not an index
        // from 0 to 6.
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _id = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          1 -> _name = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          2 -> _website = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          // address may be JSON null, and nullable() turns that into a null Address instead of
          // passing it to the object adapter.
          3 -> _address = Address.obj().nullable().fromJson(reader, customScalarAdapters)
          4 -> _geocodeLatitude = NullableDoubleAdapter.fromJson(reader, customScalarAdapters)
          5 -> _geocodeLongitude = NullableDoubleAdapter.fromJson(reader, customScalarAdapters)
          // image has no nullable() wrapper, so its value is expected to be a JSON object.
          6 -> _image = Image.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // The !! on image makes that field required: if no image field was read, _image is still
      // null and building the result throws a NullPointerException. For example,
      // {"id":7,"image":{"url":null}} yields id 7, an Image with a null url and every other field
      // null.
      return com.garlenex.graphql.fragment.VenueResult(
        id = _id,
        name = _name,
        website = _website,
        address = _address,
        geocodeLatitude = _geocodeLatitude,
        geocodeLongitude = _geocodeLongitude,
        image = _image!!
      )
    }

    /**
     * Writes only field names and values and leaves the enclosing object's braces to the caller,
     * just as fromJson never opens an object itself; fields go out in RESPONSE_NAMES order.
     */
    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.garlenex.graphql.fragment.VenueResult,
    ) {
      writer.name("id")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.id)
      writer.name("name")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.name)
      writer.name("website")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.website)
      writer.name("address")
      Address.obj().nullable().toJson(writer, customScalarAdapters, value.address)
      writer.name("geocodeLatitude")
      NullableDoubleAdapter.toJson(writer, customScalarAdapters, value.geocodeLatitude)
      writer.name("geocodeLongitude")
      NullableDoubleAdapter.toJson(writer, customScalarAdapters, value.geocodeLongitude)
      writer.name("image")
      Image.obj().toJson(writer, customScalarAdapters, value.image)
    }
  }

  public object Address : Adapter<com.garlenex.graphql.fragment.VenueResult.Address> {
    private val RESPONSE_NAMES: List<String> = listOf("streetAddress", "extendedAddress", "locality",
        "region", "postalCode")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.garlenex.graphql.fragment.VenueResult.Address {
      var _streetAddress: String? = null
      var _extendedAddress: String? = null
      var _locality: String? = null
      var _region: String? = null
      var _postalCode: String? = null
      while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _streetAddress = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _extendedAddress = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          2 -> _locality = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          3 -> _region = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          4 -> _postalCode = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return com.garlenex.graphql.fragment.VenueResult.Address(
        streetAddress = _streetAddress,
        extendedAddress = _extendedAddress,
        locality = _locality,
        region = _region,
        postalCode = _postalCode
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.garlenex.graphql.fragment.VenueResult.Address,
    ) {
      writer.name("streetAddress")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.streetAddress)
      writer.name("extendedAddress")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.extendedAddress)
      writer.name("locality")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.locality)
      writer.name("region")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.region)
      writer.name("postalCode")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.postalCode)
    }
  }

  public object Image : Adapter<com.garlenex.graphql.fragment.VenueResult.Image> {
    private val RESPONSE_NAMES: List<String> = listOf("url")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        com.garlenex.graphql.fragment.VenueResult.Image {
      var _url: String? = null
      loop@ while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _url = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break@loop
        }
      }
      return com.garlenex.graphql.fragment.VenueResult.Image(
        url = _url
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: com.garlenex.graphql.fragment.VenueResult.Image,
    ) {
      writer.name("url")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.url)
    }
  }
}
