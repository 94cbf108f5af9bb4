/*
 * Exposes the GraphQL object type descriptor named PostalCodeConnection through a companion
 * constant.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.ObjectType

public class PostalCodeConnection {
  public companion object {
    public val type: ObjectType = ObjectType("PostalCodeConnection")
  }
}
