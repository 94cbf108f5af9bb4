/*
 * Declares the DateTime custom scalar, represented in Kotlin as a String.
 */
package com.contentful.graphQL.type

import com.apollographql.apollo3.api.CustomScalarType

class DateTime  {
  companion object {
    val type: CustomScalarType = CustomScalarType("DateTime", "kotlin.String")
  }
}
