/*
 * Holds decoded promotion data: sys and its id are required; every other field may be null.
 */
package com.contentful.graphQL.fragment

import com.apollographql.apollo3.api.Fragment

data class ContentfulPromotion(
  val sys: Sys,
  val backgroundImage: BackgroundImage?,
  val ctaPath: String?,
  val name: String?,
) : Fragment.Data {
  data class Sys(
    val id: String,
  )

  data class BackgroundImage(
    val url: String?,
  )
}
