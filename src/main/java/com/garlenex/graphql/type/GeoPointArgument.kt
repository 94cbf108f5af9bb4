package com.garlenex.graphql.type

/**
 * One corner of a GeoBoundingBoxArgument. Both coordinates are required.
 */
class GeoPointArgument(
  public val lat: Double,
  public val lon: Double,
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is GeoPointArgument) return false

    if (this.lat != other.lat) return false
    if (this.lon != other.lon) return false

    return true
  }

  override fun hashCode(): Int {
    var result = lat.hashCode()
    result = 31 * result + lon.hashCode()
    return result
  }

  override fun toString(): String = """GeoPointArgument(lat=$lat, lon=$lon)"""}
