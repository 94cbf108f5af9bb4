/*
 * Exposes an Apollo ObjectType descriptor for the GraphQL object type named Results.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.ObjectType

class Results {
  companion object {
    val type: ObjectType = ObjectType("Results")
  }
}
