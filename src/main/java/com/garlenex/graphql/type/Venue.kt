/*
 * Exposes an Apollo ObjectType descriptor for the GraphQL object type named Venue.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.ObjectType

class Venue {
  companion object {
    val type: ObjectType = ObjectType("Venue")
  }
}
