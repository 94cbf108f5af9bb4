/*
 * Wraps a list of variants under data, which defaults to an empty list.
 */
package com.garlenex.api.bigcommerce

data class ProductVariantResponse(
    val data: List<ProductVariant> = emptyList()
)
