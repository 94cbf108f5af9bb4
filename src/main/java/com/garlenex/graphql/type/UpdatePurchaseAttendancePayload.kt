/*
 * Exposes an Apollo ObjectType descriptor for the GraphQL object type
 * UpdatePurchaseAttendancePayload.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.ObjectType

class UpdatePurchaseAttendancePayload {
  companion object {
    val type: ObjectType = ObjectType("UpdatePurchaseAttendancePayload")
  }
}
