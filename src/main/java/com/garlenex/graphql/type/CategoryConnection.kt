/*
 * Holds the schema object type named CategoryConnection as a constant on the companion object.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.ObjectType

public class CategoryConnection {
  public companion object {
    public val type: ObjectType = ObjectType(
        name = "CategoryConnection",
        
        )
  }
}
