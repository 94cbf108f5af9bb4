/*
 * Wraps a list of products under data, which defaults to an empty list rather than null.
 */
package com.garlenex.api.bigcommerce

data class ProductResponse(
    val data: List<Product> = emptyList()
)
