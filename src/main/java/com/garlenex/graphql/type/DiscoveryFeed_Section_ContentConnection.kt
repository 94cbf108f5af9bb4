/*
 * Holds the schema object type named DiscoveryFeed_Section_ContentConnection as a constant that
 * needs no instance.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.ObjectType

public class DiscoveryFeed_Section_ContentConnection {
  public companion object {
    public val type: ObjectType = ObjectType(
        name = "DiscoveryFeed_Section_ContentConnection",
        
        )
  }
}
