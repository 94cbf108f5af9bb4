/*
 * Exposes an Apollo ObjectType descriptor for the GraphQL object type named Rush_RushShow.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.ObjectType

class Rush_RushShow {
  companion object {
    val type: ObjectType = ObjectType("Rush_RushShow")
  }
}
