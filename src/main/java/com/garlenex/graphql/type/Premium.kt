/*
 * Exposes the GraphQL object type descriptor named Premium through a companion constant.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.ObjectType

public class Premium {
  public companion object {
    public val type: ObjectType = ObjectType("Premium")
  }
}
