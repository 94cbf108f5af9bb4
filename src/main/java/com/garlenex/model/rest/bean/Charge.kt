package com.garlenex.model.rest.bean

/**
 * amount is a string, exactly as received. It is not parsed here.
 */
data class Charge(
        val name: String? = null,
        val amount: String? = null,
        val type: String? = null
)
