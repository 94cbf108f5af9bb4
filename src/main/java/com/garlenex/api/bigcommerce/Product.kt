/*
 * Describes a product, with Gson reading visibility from the is_visible JSON key and defaulting it
 * to false.
 */
package com.garlenex.api.bigcommerce

import com.google.gson.annotations.SerializedName

data class Product(
    val id: Int = 0,
    val name: String? = null,
    @SerializedName("is_visible")
    val isVisible: Boolean = false
)
