/*
 * Carries a date range as one value with two required java.util.Date bounds, from and to.
 */
package com.garlenex.graphql.type

public data class DateRangeArgument(
  public val from: java.util.Date,
  public val to: java.util.Date,
)
