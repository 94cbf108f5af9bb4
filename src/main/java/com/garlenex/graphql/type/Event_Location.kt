/*
 * Holds the schema object type named Event_Location, which is separate from EventLocation.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.ObjectType

public class Event_Location {
  public companion object {
    public val type: ObjectType = ObjectType(
        name = "Event_Location",
        
        )
  }
}
