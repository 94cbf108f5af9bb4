/*
 * Holds one cart line's identifiers, name, quantity and prices, and each numeric field starts at
 * zero if no value is given.
 */
package com.garlenex.api.bigcommerce

data class CartLineItem(
    val id: String? = null,
    val variantId: Int = 0,
    val productId: Int = 0,
    val sku: String? = null,
    val name: String? = null,
    val quantity: Int = 0,
    val listPrice: Double = 0.0,
    val salePrice: Double = 0.0
)
