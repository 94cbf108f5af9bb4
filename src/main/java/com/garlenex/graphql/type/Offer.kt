/*
 * Exposes the GraphQL object type descriptor named Offer through a companion constant.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.ObjectType

public class Offer {
  public companion object {
    public val type: ObjectType = ObjectType("Offer")
  }
}
