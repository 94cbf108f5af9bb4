/*
 * Describes the generic type ArrayList<T> for an element type known only at runtime, so Gson can
 * parse a JSON array into a list of that class.
 */
package com.garlenex.model.rest.hal

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

data class ListParameterizedType(private val type: Type
) : ParameterizedType {

    override fun getActualTypeArguments(): Array<Type> {
        return arrayOf(type)
    }

    override fun getOwnerType(): Nothing? {
        return null
    }

    override fun getRawType(): Class<ArrayList<*>> {
        return ArrayList::class.java
    }
}
