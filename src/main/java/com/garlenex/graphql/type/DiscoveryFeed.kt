/*
 * Holds the schema object type named DiscoveryFeed as a constant that needs no instance.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.ObjectType

public class DiscoveryFeed {
  public companion object {
    public val type: ObjectType = ObjectType(
        name = "DiscoveryFeed",
        
        )
  }
}
