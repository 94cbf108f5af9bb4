/*
 * Exposes an Apollo ObjectType descriptor for the GraphQL object type UnlockRushEventPayload.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.ObjectType

class UnlockRushEventPayload {
  companion object {
    val type: ObjectType = ObjectType("UnlockRushEventPayload")
  }
}
