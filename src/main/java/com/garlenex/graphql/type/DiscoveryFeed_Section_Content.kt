/*
 * Declares the DiscoveryFeed_Section_Content union, whose possible member types are Category,
 * Event and Listing.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.UnionType

public class DiscoveryFeed_Section_Content {
  public companion object {
    public val type: UnionType = UnionType(
        name = "DiscoveryFeed_Section_Content",
        
          Category.type, Event.type, Listing.type,)
  }
}
