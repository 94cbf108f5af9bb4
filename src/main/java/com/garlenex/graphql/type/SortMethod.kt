/*
 * Maps the GraphQL enum SortMethod to Kotlin constants, each holding its exact schema string, with
 * UNKNOWN__ absorbing unrecognized values.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.EnumType

enum class SortMethod(val rawValue: String) {
  highest_rated("highest_rated"),
  
  matchmaker("matchmaker"),
  
  newest("newest"),
  
  upcoming("upcoming"),
  
  random("random"),
  
  recently_viewed("recently_viewed"),
  
  trending("trending"),
  
  /**
   * Constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__"),
  ;

  companion object {
    val type: EnumType = EnumType("SortMethod")

    /**
     * Scans every constant with exact, case-sensitive matching, so "trending" gives trending while
     * "Trending" gives UNKNOWN__.
     */
    fun fromRawValue(rawValue: String): SortMethod {
      for (enumValue in values()) {
        if (enumValue.rawValue == rawValue) {
          return enumValue
        }
      }
      return UNKNOWN__
    }
  }
}
