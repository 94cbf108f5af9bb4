/*
 * Declares the custom scalar Date and maps it to the java.util.Date class.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.CustomScalarType

public class Date {
  public companion object {
    public val type: CustomScalarType = CustomScalarType(
        name = "Date",
        className = "java.util.Date",
        )
  }
}
