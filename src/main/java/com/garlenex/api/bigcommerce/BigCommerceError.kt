/*
 * Describes an error response with status, title, detail and type, and can be thrown because it
 * extends Exception.
 */
package com.garlenex.api.bigcommerce

import com.google.gson.annotations.SerializedName

data class BigCommerceError(
    val status: Int = 0,
    @SerializedName("title")
    override val message: String? = null,
    val detail: String? = null,
    val type: String? = null
) : Exception()
