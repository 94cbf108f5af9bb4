/*
 * Exposes an Apollo ObjectType descriptor for UnlockedRush, declared as implementing the Rush
 * interface.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.ObjectType

class UnlockedRush {
  companion object {
    val type: ObjectType = ObjectType("UnlockedRush", implements = listOf(Rush.type))
  }
}
