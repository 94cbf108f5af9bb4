/*
 * Finds which fields of a class carry HAL links or embedded resources, and writes values into
 * those fields. Fields are gathered from the class and each of its superclasses. fieldCache keeps
 * each class's declared fields, and halFieldCache keeps each class's link and embedded subset. The
 * functions that touch these caches lock on this object. A field counts as a link when it has the
 * Link annotation or its element class is a HALLink. It counts as embedded when it has the
 * Embedded annotation or its element class is a Resource. The assign functions check a value
 * against the field's element class before setting it by reflection.
 */
package com.garlenex.model.rest.hal

import com.garlenex.model.rest.Embedded
import com.garlenex.model.rest.Link
import com.garlenex.model.rest.Resource
import com.google.gson.FieldAttributes
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Field
import java.lang.reflect.ParameterizedType
import java.net.URI

object HalReflection {

    val fieldCache = hashMapOf<Class<*>, List<Field>>()
    val halFieldCache = hashMapOf<Class<*>, List<Field>>()

    /**
     * Uses the SerializedName value when present, so keys looked up in _links and _embedded match
     * the JSON name rather than the Kotlin property name.
     */
    val Field.serializedName: String
        get() {
            val sn = getAnnotation(SerializedName::class.java)
            return sn?.value ?: name
        }

    // For collection fields the first type argument is used as the element type
    private val FieldAttributes.elementType: Class<*>
        get() {
            // For a List<Order> field this yields Order, and for a non-collection field the
            // declared class. The field must be declared with a concrete class as its first type
            // argument.
            if (Collection::class.java.isAssignableFrom(declaredClass)) {
                val parameterizedType = declaredType as ParameterizedType
                val args = parameterizedType.actualTypeArguments
                if (args.isNotEmpty()) {
                    return args[0] as Class<*>
                }
            }
            return fieldType
        }

    private val FieldAttributes.fieldType: Class<*>
        get() {
            return declaredClass
        }

    fun getAllFields(type: Class<*>): List<Field> {
        return synchronized(this) {
            return collectFields(ArrayList(), type)
        }
    }

    /**
     * Appends c's declared fields, then recurses up the superclass chain until a class has no
     * superclass, so subclass fields come before inherited ones; a null c returns an empty list
     * instead of the accumulator.
     */
    fun collectFields(fields: MutableList<Field>, c: Class<*>?): List<Field> {
        return synchronized(this) {
            when(c) {
                null -> return listOf()
                else -> {
                    // On a miss the declared fields are read and stored; on a hit the same list is
                    // written back unchanged.
                    val cachedFields = fieldCache[c] ?: c.declaredFields.toList()
                    fieldCache[c] = cachedFields
                    fields.addAll(cachedFields)
                    return when(c.superclass) {
                        null -> fields
                        else -> collectFields(fields, c.superclass)
                    }
                }
            }
        }
    }

    fun Field.getFieldClass(): Class<*> {
        return FieldAttributes(this).elementType
    }

    fun getHalFields(type: Class<*>): List<Field> {
        return synchronized(this) {
            // The filtered list is built once per type and served from halFieldCache on later
            // calls.
            if(!halFieldCache.containsKey(type)) {
                val halFields = arrayListOf<Field>()
                getAllFields(type).forEach {
                    if(it.isLink() || it.isEmbedded()) {
                        halFields.add(it)
                    }
                }
                halFieldCache[type] = halFields
                halFields
            } else {
                halFieldCache[type]!!
            }
        }

    }

    fun Field.isEmbedded(): Boolean {
        return isAnnotationPresent(Embedded::class.java) || getFieldClass().isResource()
    }

    fun Field.isLink(): Boolean {
        return isAnnotationPresent(Link::class.java) || HALLink::class.java.isAssignableFrom(getFieldClass())
    }

    fun Class<*>.isResource(): Boolean {
        return isAnnotationPresent(Resource::class.java)
    }

    fun <T: Any> Field.assignResource(resource: Any, obj: T) {
        val fieldClass = getFieldClass()
        when {
            // Any collection value passes without checking its elements against the field's
            // element class.
            fieldClass.isAssignableFrom(resource.javaClass) ||
                    Collection::class.java.isAssignableFrom(resource.javaClass) -> {
                setFieldValue(obj, resource)
            }

            else -> throw ClassCastException("Field $name is of type ${fieldClass.name} and can't be assigned.")
        }
    }

    fun Field.setFieldValue(obj: Any, value: Any?) {
        // Making the field accessible lets private fields be set; an IllegalAccessException is
        // printed and swallowed, leaving the field unchanged.
        isAccessible = true
        when {
            else -> {
                try {
                    set(obj, value)
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun <T: Any> Field.assignLink(resource: Any, obj: T) {
        val fieldClass = getFieldClass()
        when {
            // A CharSequence field receives only the href string. A URI field receives the href
            // parsed by URI.create, which throws on a malformed string. A HALLink field, or any
            // collection value, is set as it is.
            CharSequence::class.java.isAssignableFrom(fieldClass) && resource is HALLink -> {
                setFieldValue(obj, (resource as HALLink).href)
            }
            URI::class.java.isAssignableFrom(fieldClass) && resource is HALLink -> {
                setFieldValue(obj, URI.create((resource as HALLink).href))
            }
            HALLink::class.java.isAssignableFrom(fieldClass) ||
                    Collection::class.java.isAssignableFrom(resource.javaClass) -> {
                setFieldValue(obj, resource)
            }
            else -> throw ClassCastException("Field $name is of type ${fieldClass.name} and can't be assigned. " +
                    "Should be HALLink, CharSequence, or URI"
            )
        }
    }
}
