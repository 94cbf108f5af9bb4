/*
 * Declares the PromoCard object type, registered as implementing the Entry interface type.
 */
package com.contentful.graphQL.type

import com.apollographql.apollo3.api.ObjectType

class PromoCard  {
  companion object {
    val type: ObjectType = ObjectType("PromoCard",
      implements = listOf(
        Entry.type
      )
    )
  }
}
