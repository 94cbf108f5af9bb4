/*
 * Exposes an Apollo ObjectType descriptor for StringAggregate, declared as implementing the
 * AggregateInterface type.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.ObjectType

class StringAggregate {
  companion object {
    val type: ObjectType = ObjectType("StringAggregate", implements = listOf(AggregateInterface.type))
  }
}
