/*
 * Exposes an Apollo ObjectType descriptor for the GraphQL object type SearchQueryConnection.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.ObjectType

class SearchQueryConnection {
  companion object {
    val type: ObjectType = ObjectType("SearchQueryConnection")
  }
}
