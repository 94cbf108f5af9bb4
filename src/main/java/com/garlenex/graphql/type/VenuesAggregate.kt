/*
 * Exposes an Apollo ObjectType descriptor for VenuesAggregate, declared as implementing the
 * AggregateInterface type.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.ObjectType

class VenuesAggregate {
  companion object {
    val type: ObjectType = ObjectType("VenuesAggregate", implements = listOf(AggregateInterface.type))
  }
}
