/*
 * Describes the Event object type and records that it implements the Listable interface type.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.ObjectType

public class Event {
  public companion object {
    public val type: ObjectType = ObjectType(
        name = "Event",
        
          implements = listOf(Listable.type,))
  }
}
