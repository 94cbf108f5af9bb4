/*
 * Exposes an Apollo ObjectType descriptor for the GraphQL object type named User.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.ObjectType

class User {
  companion object {
    val type: ObjectType = ObjectType("User")
  }
}
