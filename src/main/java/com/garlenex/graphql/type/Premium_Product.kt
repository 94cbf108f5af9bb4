/*
 * Exposes the GraphQL object type descriptor named Premium_Product through a companion constant.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.ObjectType

public class Premium_Product {
  public companion object {
    public val type: ObjectType = ObjectType("Premium_Product")
  }
}
