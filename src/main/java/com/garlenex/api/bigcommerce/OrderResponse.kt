/*
 * Wraps a single order under data, which is null when none is present.
 */
package com.garlenex.api.bigcommerce

data class OrderResponse(
    val data: Order? = null
)
