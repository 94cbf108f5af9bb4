/*
 * Holds the schema object type named DiscoveryFeed_Section as a constant on the companion object.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.ObjectType

public class DiscoveryFeed_Section {
  public companion object {
    public val type: ObjectType = ObjectType(
        name = "DiscoveryFeed_Section",
        
        )
  }
}
