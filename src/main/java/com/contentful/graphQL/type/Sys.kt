/*
 * Exposes the schema object type named Sys as a shared constant.
 */
package com.contentful.graphQL.type

import com.apollographql.apollo3.api.ObjectType

class Sys  {
  companion object {
    val type: ObjectType = ObjectType("Sys")
  }
}
