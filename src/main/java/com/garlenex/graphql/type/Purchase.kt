/*
 * Exposes an Apollo ObjectType descriptor for the GraphQL object type named Purchase.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.ObjectType

class Purchase {
  companion object {
    val type: ObjectType = ObjectType("Purchase")
  }
}
