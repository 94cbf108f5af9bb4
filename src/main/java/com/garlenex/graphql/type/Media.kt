/*
 * Exposes the GraphQL object type descriptor named Media through a companion constant.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.ObjectType

public class Media {
  public companion object {
    public val type: ObjectType = ObjectType("Media")
  }
}
