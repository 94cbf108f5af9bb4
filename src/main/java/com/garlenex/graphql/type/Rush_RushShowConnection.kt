/*
 * Exposes an Apollo ObjectType descriptor for the GraphQL object type Rush_RushShowConnection.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.ObjectType

class Rush_RushShowConnection {
  companion object {
    val type: ObjectType = ObjectType("Rush_RushShowConnection")
  }
}
