/*
 * Exposes the GraphQL object type descriptor named PostalCode through a companion constant.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.ObjectType

public class PostalCode {
  public companion object {
    public val type: ObjectType = ObjectType("PostalCode")
  }
}
