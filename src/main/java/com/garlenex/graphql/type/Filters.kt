/*
 * Models a GraphQL input object of search filters in which each of the fifteen fields is an Apollo
 * Optional, so a caller can leave a filter out (Absent, the default) or set it, including to an
 * explicit null. Values are fixed through the constructor and read back through immutable
 * properties. The equals, hashCode and toString methods are written out by hand over the same
 * field list, so all three must be kept in step whenever a field is added or removed.
 */
package com.garlenex.graphql.type

import com.apollographql.apollo3.api.Optional

class Filters(
  artists: Optional<List<Int>?> = Optional.Absent,
  boundingBox: Optional<List<GeoBoundingBoxArgument>?> = Optional.Absent,
  categories: Optional<List<Int>?> = Optional.Absent,
  excludeCategories: Optional<List<Int>?> = Optional.Absent,
  dates: Optional<List<DateRangeArgument>?> = Optional.Absent,
  distributionChannels: Optional<List<Int>?> = Optional.Absent,
  events: Optional<List<Int>?> = Optional.Absent,
  excludeEvents: Optional<List<Int>?> = Optional.Absent,
  fulfillmentMethods: Optional<List<String>?> = Optional.Absent,
  ids: Optional<List<Int>?> = Optional.Absent,
  neighborhoods: Optional<List<String>?> = Optional.Absent,
  prices: Optional<List<FloatRangeArgument>?> = Optional.Absent,
  territories: Optional<List<Int>?> = Optional.Absent,
  venues: Optional<List<Int>?> = Optional.Absent,
  viewedEvents: Optional<Boolean?> = Optional.Absent,
) {
  /**
   * Each Optional<List<...>?> field has three states: Absent means the filter is not set,
   * Present(null) is an explicit null, and Present(list) carries values; an empty list is still
   * Present and differs from Absent.
   */
  public val artists: Optional<List<Int>?> = artists

  public val boundingBox: Optional<List<GeoBoundingBoxArgument>?> = boundingBox

  public val categories: Optional<List<Int>?> = categories

  public val excludeCategories: Optional<List<Int>?> = excludeCategories

  public val dates: Optional<List<DateRangeArgument>?> = dates

  public val distributionChannels: Optional<List<Int>?> = distributionChannels

  public val events: Optional<List<Int>?> = events

  public val excludeEvents: Optional<List<Int>?> = excludeEvents

  public val fulfillmentMethods: Optional<List<String>?> = fulfillmentMethods

  public val ids: Optional<List<Int>?> = ids

  public val neighborhoods: Optional<List<String>?> = neighborhoods

  public val prices: Optional<List<FloatRangeArgument>?> = prices

  public val territories: Optional<List<Int>?> = territories

  public val venues: Optional<List<Int>?> = venues

  public val viewedEvents: Optional<Boolean?> = viewedEvents

  /**
   * Two Filters are equal only when all fifteen Optionals match pairwise, so an Absent field never
   * equals one set to Present(null); list values compare by order and content through the lists'
   * own equals.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is Filters) return false

    if (this.artists != other.artists) return false
    if (this.boundingBox != other.boundingBox) return false
    if (this.categories != other.categories) return false
    if (this.excludeCategories != other.excludeCategories) return false
    if (this.dates != other.dates) return false
    if (this.distributionChannels != other.distributionChannels) return false
    if (this.events != other.events) return false
    if (this.excludeEvents != other.excludeEvents) return false
    if (this.fulfillmentMethods != other.fulfillmentMethods) return false
    if (this.ids != other.ids) return false
    if (this.neighborhoods != other.neighborhoods) return false
    if (this.prices != other.prices) return false
    if (this.territories != other.territories) return false
    if (this.venues != other.venues) return false
    if (this.viewedEvents != other.viewedEvents) return false

    return true
  }

  /**
   * Folds the field hashes in declaration order as result = 31 * result + next, matching the
   * fields that equals checks; for example, hashes 1 then 2 give 31 * 1 + 2 = 33 after two fields.
   * Int arithmetic wraps on overflow, which is harmless for a hash.
   */
  override fun hashCode(): Int {
    var result = artists.hashCode()
    result = 31 * result + boundingBox.hashCode()
    result = 31 * result + categories.hashCode()
    result = 31 * result + excludeCategories.hashCode()
    result = 31 * result + dates.hashCode()
    result = 31 * result + distributionChannels.hashCode()
    result = 31 * result + events.hashCode()
    result = 31 * result + excludeEvents.hashCode()
    result = 31 * result + fulfillmentMethods.hashCode()
    result = 31 * result + ids.hashCode()
    result = 31 * result + neighborhoods.hashCode()
    result = 31 * result + prices.hashCode()
    result = 31 * result + territories.hashCode()
    result = 31 * result + venues.hashCode()
    result = 31 * result + viewedEvents.hashCode()
    return result
  }

  /**
   * Each value is printed through its Optional's own toString, so the wrapper shows alongside any
   * list contents.
   */
  override fun toString(): String = """Filters(artists=$artists, boundingBox=$boundingBox, categories=$categories, excludeCategories=$excludeCategories, dates=$dates, distributionChannels=$distributionChannels, events=$events, excludeEvents=$excludeEvents, fulfillmentMethods=$fulfillmentMethods, ids=$ids, neighborhoods=$neighborhoods, prices=$prices, territories=$territories, venues=$venues, viewedEvents=$viewedEvents)"""}
