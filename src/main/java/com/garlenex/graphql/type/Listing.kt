/*
 * Declares the Listing object type descriptor as implementing the Listable interface descriptor.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.ObjectType

public class Listing {
  public companion object {
    public val type: ObjectType = ObjectType("Listing", implements = listOf(Listable.type))
  }
}
