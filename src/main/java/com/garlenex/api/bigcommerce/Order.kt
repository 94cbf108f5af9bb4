package com.garlenex.api.bigcommerce

/**
 * A gift-shop order, as the store's order and payment-token calls name it.
 */
data class Order(
    val id: Int = 0
)
