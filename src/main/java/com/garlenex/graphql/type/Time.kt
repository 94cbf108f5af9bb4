/*
 * Declares the custom GraphQL scalar Time, mapped to the Kotlin type name kotlin.Any.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.CustomScalarType

class Time {
  companion object {
    val type: CustomScalarType = CustomScalarType("Time", "kotlin.Any")
  }
}
