/*
 * Links a checkout id to its cart and an optional order id.
 */
package com.garlenex.api.bigcommerce

data class Checkout(
    val id: String? = null,
    val cart: Cart? = null,
    val orderId: String? = null
)
