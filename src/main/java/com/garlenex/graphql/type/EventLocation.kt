/*
 * Holds the schema object type named EventLocation as a constant that needs no instance.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.ObjectType

public class EventLocation {
  public companion object {
    public val type: ObjectType = ObjectType(
        name = "EventLocation",
        
        )
  }
}
