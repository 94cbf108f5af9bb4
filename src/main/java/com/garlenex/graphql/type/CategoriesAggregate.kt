/*
 * Describes the CategoriesAggregate object type and records that it implements AggregateInterface,
 * using the constant from AggregateInterface.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.ObjectType

public class CategoriesAggregate {
  public companion object {
    public val type: ObjectType = ObjectType(
        name = "CategoriesAggregate",
        
          implements = listOf(AggregateInterface.type,))
  }
}
