/*
 * Exposes the GraphQL object type descriptor named Mutation through a companion constant.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.ObjectType

public class Mutation {
  public companion object {
    public val type: ObjectType = ObjectType("Mutation")
  }
}
