/*
 * Exposes an Apollo InterfaceType descriptor for the GraphQL interface named Rush.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.InterfaceType

class Rush {
  companion object {
    val type: InterfaceType = InterfaceType("Rush")
  }
}
