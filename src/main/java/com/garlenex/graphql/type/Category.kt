/*
 * Holds the schema object type named Category as a constant that needs no instance.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.ObjectType

public class Category {
  public companion object {
    public val type: ObjectType = ObjectType(
        name = "Category",
        
        )
  }
}
