/*
 * Holds the schema object type named Aggregates as a constant on the companion object.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.ObjectType

public class Aggregates {
  public companion object {
    public val type: ObjectType = ObjectType(
        name = "Aggregates",
        
        )
  }
}
