/*
 * Exposes an Apollo ObjectType descriptor for RangeAggregate, declared as implementing the
 * AggregateInterface type.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.ObjectType

class RangeAggregate {
  companion object {
    val type: ObjectType = ObjectType("RangeAggregate", implements = listOf(AggregateInterface.type))
  }
}
