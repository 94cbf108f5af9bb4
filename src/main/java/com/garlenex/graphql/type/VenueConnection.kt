/*
 * Exposes an Apollo ObjectType descriptor for the GraphQL object type named VenueConnection.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.ObjectType

class VenueConnection {
  companion object {
    val type: ObjectType = ObjectType("VenueConnection")
  }
}
