/*
 * Adds HAL reading to classes annotated as Resource, and hands every other type to the next
 * adapter unchanged. For a resource, the JSON is read into a tree and bound by the delegate
 * adapter as usual. Then each HAL field found by HalReflection is filled from the tree's _links or
 * _embedded object. Writing goes straight to the delegate, so no _links or _embedded sections are
 * produced. The adapter is wrapped in nullSafe, so a JSON null reads as null.
 */
package com.garlenex.model.rest.hal

import com.garlenex.model.rest.hal.HalReflection.assignLink
import com.garlenex.model.rest.hal.HalReflection.assignResource
import com.garlenex.model.rest.hal.HalReflection.getFieldClass
import com.garlenex.model.rest.hal.HalReflection.isEmbedded
import com.garlenex.model.rest.hal.HalReflection.isLink
import com.garlenex.model.rest.hal.HalReflection.isResource
import com.garlenex.model.rest.hal.HalReflection.serializedName
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.lang.reflect.Field

class HalTypeAdapterFactory : TypeAdapterFactory {

    override fun <T: Any> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T> {
        // getDelegateAdapter skips this factory, so the delegate does ordinary binding instead of
        // recursing back into this adapter.
        val delegate = gson.getDelegateAdapter(this, type)
        val elementAdapter = gson.getAdapter(JsonElement::class.java)
        val c = type.rawType
        return when {
            c.isResource() -> object : TypeAdapter<T>() {
                override fun read(reader: JsonReader?): T {
                    val element = elementAdapter.read(reader)
                    // The tree is read once and used twice: the delegate binds the plain fields
                    // from it, and the HAL sections are taken from the same tree afterwards.
                    val obj = delegate.fromJsonTree(element)
                    when {
                        element.isJsonObject -> {
                            val jsonObject = element.asJsonObject
                            val linksElement = jsonObject["_links"]
                            var links: JsonObject? = null
                            // A missing or non-object _links leaves links null, which the field
                            // readers treat as nothing to assign.
                            if(linksElement?.isJsonObject == true) {
                                links = linksElement.asJsonObject
                            }
                            val embeddedElement = jsonObject["_embedded"]
                            var embedded: JsonObject? = null
                            if(embeddedElement?.isJsonObject == true) {
                                embedded = embeddedElement.asJsonObject
                            }
                            HalReflection.getHalFields(type.rawType).forEach {
                                when {
                                    // A field that is both a link and embedded is read only as a
                                    // link, since that branch is checked first.
                                    it.isLink() -> {
                                        readLinkField(it, links, obj)
                                    }
                                    it.isEmbedded() -> {
                                        readEmbeddedField(it, embedded, obj)
                                    }
                                }
                            }
                        }
                    }
                    return obj
                }

                override fun write(writer: JsonWriter?, value: T) {
                    delegate.write(writer, value)
                }

                private fun readEmbeddedField(field: Field, embedded: JsonObject?, obj: T) {
                    val fieldName = field.serializedName
                    // A missing key leaves the field as the delegate set it.
                    if(embedded != null && embedded.has(fieldName)) {
                        val fieldClass = field.getFieldClass()

                        val elementTree = embedded[fieldName]
                        when {
                            elementTree.isJsonObject -> {
                                val embeddedObj = gson.fromJson(elementTree, fieldClass)
                                field.assignResource(embeddedObj, obj)
                            }
                            elementTree.isJsonArray -> {
                                // A JSON array is parsed as an ArrayList of the field's element
                                // class, so a List<Order> field receives an ArrayList<Order>. A
                                // primitive or null value under the key is ignored.
                                val type = ListParameterizedType(fieldClass)
                                val embeddedList = gson.fromJson<ArrayList<Any>>(elementTree, type)
                                field.assignResource(embeddedList, obj)
                            }
                        }
                    }
                }

                private fun readLinkField(field: Field, links: JsonObject?, obj: T) {
                    val fieldName = field.serializedName
                    if(links != null && links.has(fieldName)) {
                        val fieldClass = field.getFieldClass()

                        val elementTree = links[fieldName]
                        when {
                            elementTree.isJsonObject -> {
                                // A link object is read as a HALLink; assignLink gives a
                                // CharSequence or URI field its href.
                                val link = gson.fromJson(elementTree, if (HALLink::class.java.isAssignableFrom(fieldClass)) fieldClass else HALLink::class.java)
                                field.assignLink(link, obj)
                            }
                            elementTree.isJsonArray -> {
                                // For a List<HALLink> field each array entry becomes a HALLink.
                                // assignLink accepts the resulting list because it is a
                                // collection.
                                val type = ListParameterizedType(fieldClass)
                                val embeddedList = gson.fromJson<ArrayList<Any>>(elementTree, type)
                                field.assignLink(embeddedList, obj)
                            }
                        }
                    }
                }

            }.nullSafe()
            else -> delegate
        }
    }
}
