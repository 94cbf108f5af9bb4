/*
 * Exposes the schema object type named Query as a shared constant.
 */
package com.contentful.graphQL.type

import com.apollographql.apollo3.api.ObjectType

class Query   {
  companion object {
    val type: ObjectType = ObjectType("Query")
  }
}
