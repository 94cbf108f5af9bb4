/*
 * Exposes the schema object type named Asset as a shared constant.
 */
package com.contentful.graphQL.type

import com.apollographql.apollo3.api.ObjectType

class Asset  {
  companion object {
    val type: ObjectType = ObjectType("Asset")
  }
}
