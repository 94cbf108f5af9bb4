/*
 * Exposes an Apollo ObjectType descriptor for the GraphQL root object type named Query.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.ObjectType

class Query {
  companion object {
    val type: ObjectType = ObjectType("Query")
  }
}
