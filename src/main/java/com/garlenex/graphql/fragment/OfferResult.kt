/*
 * Holds the optional id, name and allowed quantities returned for an offer.
 */
package com.garlenex.graphql.fragment

import com.apollographql.apollo3.api.Fragment

@Suppress("RedundantVisibilityModifier") 
public data class OfferResult(
  public val id: Int?,
  public val name: String?,
  public val allowedQuantities: List<Int>?,
) : Fragment.Data
