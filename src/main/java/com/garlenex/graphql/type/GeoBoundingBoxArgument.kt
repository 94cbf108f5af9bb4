/*
 * Pairs two required GeoPointArgument corners, topRight and bottomLeft, as a bounding-box input.
 * Neither field is Optional, so both must be supplied, and equality and hashing defer to
 * GeoPointArgument's own equals and hashCode.
 */
package com.garlenex.graphql.type

class GeoBoundingBoxArgument(
  public val topRight: GeoPointArgument,
  public val bottomLeft: GeoPointArgument,
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is GeoBoundingBoxArgument) return false

    if (this.topRight != other.topRight) return false
    if (this.bottomLeft != other.bottomLeft) return false

    return true
  }

  override fun hashCode(): Int {
    var result = topRight.hashCode()
    result = 31 * result + bottomLeft.hashCode()
    return result
  }

  override fun toString(): String = """GeoBoundingBoxArgument(topRight=$topRight, bottomLeft=$bottomLeft)"""}
