/*
 * Exposes an Apollo ObjectType descriptor for the GraphQL object type named SearchQuery.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.ObjectType

class SearchQuery {
  companion object {
    val type: ObjectType = ObjectType("SearchQuery")
  }
}
