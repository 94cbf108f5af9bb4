/*
 * Exposes the schema interface type AggregateInterface, which other types such as
 * CategoriesAggregate list as implemented.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.InterfaceType

public class AggregateInterface {
  public companion object {
    public val type: InterfaceType = InterfaceType(
        name = "AggregateInterface",
        
        )
  }
}
