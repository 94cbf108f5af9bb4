/*
 * Declares the custom scalar BigDecimal, mapped to kotlin.Any, so its values have no dedicated
 * Kotlin class.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.CustomScalarType

public class BigDecimal {
  public companion object {
    public val type: CustomScalarType = CustomScalarType(
        name = "BigDecimal",
        className = "kotlin.Any",
        )
  }
}
