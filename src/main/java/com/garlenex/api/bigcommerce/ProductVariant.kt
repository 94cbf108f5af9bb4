/*
 * Describes a product variant, with Gson mapping product_id and option_values from snake_case JSON
 * keys.
 */
package com.garlenex.api.bigcommerce

import com.google.gson.annotations.SerializedName

/**
 * Only name is a var, so callers can reassign it after parsing.
 */
data class ProductVariant(
    val id: Int = 0,
    @SerializedName("product_id")
    val productId: Int = 0,
    val price: Int = 0,
    var name: String? = null,
    @SerializedName("option_values")
    val optionValues: List<OptionValue> = emptyList()
)
