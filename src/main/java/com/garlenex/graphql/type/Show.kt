/*
 * Exposes an Apollo ObjectType descriptor for the GraphQL object type named Show.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.ObjectType

class Show {
  companion object {
    val type: ObjectType = ObjectType("Show")
  }
}
