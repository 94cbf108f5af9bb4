/*
 * Exposes an Apollo ObjectType descriptor for the GraphQL object type named Territory.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.ObjectType

class Territory {
  companion object {
    val type: ObjectType = ObjectType("Territory")
  }
}
