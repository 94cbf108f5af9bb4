/*
 * Exposes an Apollo ObjectType descriptor for the GraphQL object type UnsubscribeRushEventPayload.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.ObjectType

class UnsubscribeRushEventPayload {
  companion object {
    val type: ObjectType = ObjectType("UnsubscribeRushEventPayload")
  }
}
