/*
 * Exposes the schema object type named PromoCardCollection as a constant.
 */
package com.contentful.graphQL.type

import com.apollographql.apollo3.api.ObjectType

class PromoCardCollection  {
  companion object {
    val type: ObjectType = ObjectType("PromoCardCollection")
  }
}
