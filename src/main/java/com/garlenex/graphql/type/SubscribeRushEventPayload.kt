/*
 * Exposes an Apollo ObjectType descriptor for the GraphQL object type SubscribeRushEventPayload.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.ObjectType

class SubscribeRushEventPayload {
  companion object {
    val type: ObjectType = ObjectType("SubscribeRushEventPayload")
  }
}
