/*
 * Builds a promo card from a Contentful promotion fragment.
 */
package com.garlenex.model.rest.bean

import com.contentful.graphQL.fragment.ContentfulPromotion

data class PromoCard(
        val contentfulId: String,
        val backgroundImageUrl: String,
        val ctaPath: String,
        val contentfulName: String
) {
    /**
     * A missing field becomes an empty string; a present ctaPath is appended, so base "/shop" with
     * "/sale" gives "/shop/sale".
     */
    constructor(item: ContentfulPromotion, baseUrlPath: String) : this(
            item.sys.id,
            item.backgroundImage?.url ?: "",
            item.ctaPath?.let { baseUrlPath + it } ?: "",
            item.name ?: ""
    )
}
