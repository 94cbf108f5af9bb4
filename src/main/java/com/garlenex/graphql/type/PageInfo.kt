/*
 * Exposes the GraphQL object type descriptor named PageInfo through a companion constant.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.ObjectType

public class PageInfo {
  public companion object {
    public val type: ObjectType = ObjectType("PageInfo")
  }
}
