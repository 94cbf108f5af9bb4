/*
 * Exposes the GraphQL interface type descriptor named Listable through a companion constant.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.InterfaceType

public class Listable {
  public companion object {
    public val type: InterfaceType = InterfaceType("Listable")
  }
}
