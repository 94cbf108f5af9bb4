/*
 * Holds a lookup input with two optional integer ids, eventId and ttgId, both Absent by default,
 * so both, one or neither may be set. Equality and hashing cover both fields in the same order.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.Optional

class FindEventInput(
  eventId: Optional<Int?> = Optional.Absent,
  ttgId: Optional<Int?> = Optional.Absent,
) {
  public val eventId: Optional<Int?> = eventId

  public val ttgId: Optional<Int?> = ttgId

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is FindEventInput) return false

    if (this.eventId != other.eventId) return false
    if (this.ttgId != other.ttgId) return false

    return true
  }

  override fun hashCode(): Int {
    var result = eventId.hashCode()
    result = 31 * result + ttgId.hashCode()
    return result
  }

  override fun toString(): String = """FindEventInput(eventId=$eventId, ttgId=$ttgId)"""}
