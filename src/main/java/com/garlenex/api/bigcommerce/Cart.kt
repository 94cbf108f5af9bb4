/*
 * Models a cart's amounts, timestamps and nested line items, with a derived item count.
 */
package com.garlenex.api.bigcommerce

data class Cart(
    val id: String? = null,
    val baseAmount: Double = 0.0,
    val discountAmount: Double = 0.0,
    val cartAmount: Double = 0.0,
    val lineItems: LineItemObject? = null,
    val createdTime: String? = null,
    val updatedTime: String? = null
) {
    /**
     * Adds up the quantities in digitalItems only, so quantities 2 and 3 give 5, and a null
     * lineItems gives 0.
     */
    val totalQuantity: Int
        get() = lineItems?.digitalItems?.sumBy { it.quantity } ?: 0
}
