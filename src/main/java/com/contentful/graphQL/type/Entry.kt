/*
 * Exposes the schema interface type named Entry as a shared constant.
 */
package com.contentful.graphQL.type

import com.apollographql.apollo3.api.InterfaceType

class Entry  {
  companion object {
    val type: InterfaceType = InterfaceType("Entry")
  }
}
