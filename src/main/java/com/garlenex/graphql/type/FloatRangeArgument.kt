/*
 * Represents a numeric range input whose bounds, from and to, are each optional Doubles that are
 * Absent by default, so either bound may be left out. Nothing here checks that from is at most to.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.Optional

class FloatRangeArgument(
  from: Optional<Double?> = Optional.Absent,
  to: Optional<Double?> = Optional.Absent,
) {
  public val from: Optional<Double?> = from

  public val to: Optional<Double?> = to

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is FloatRangeArgument) return false

    if (this.from != other.from) return false
    if (this.to != other.to) return false

    return true
  }

  override fun hashCode(): Int {
    var result = from.hashCode()
    result = 31 * result + to.hashCode()
    return result
  }

  override fun toString(): String = """FloatRangeArgument(from=$from, to=$to)"""}
