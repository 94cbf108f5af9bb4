/*
 * Holds the schema object type named EnumDescriptor as a constant that needs no instance.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.ObjectType

public class EnumDescriptor {
  public companion object {
    public val type: ObjectType = ObjectType(
        name = "EnumDescriptor",
        
        )
  }
}
