/*
 * Holds an error body parsed by Gson: general error, name and message strings, plus one list of
 * messages per rejected input, keyed by its JSON field name. Because every parameter has a
 * default, Kotlin also gives the class a no-argument constructor, so keys absent from the body
 * leave their lists empty.
 */
package com.garlenex.model.rest.response

import com.google.gson.annotations.SerializedName

/**
 * Callers can test each list for emptiness to find which inputs were rejected.
 */
data class ErrorResponse(
        var error: String? = null,
        var name: String? = null,
        var message: String? = null,
        @SerializedName("postal_code_attributes[0]") var postalCodeAttributes0: List<String> = arrayListOf(),
        @SerializedName("postal_code_attributes[1]") var postalCodeAttributes1: List<String> = arrayListOf(),
        @SerializedName("postal_code_attributes[2]") var postalCodeAttributes2: List<String> = arrayListOf(),
        @SerializedName("postal_code") var postalCode: List<String> = arrayListOf(),
        @SerializedName("verification_value") var verificationValue: List<String> = arrayListOf(),
        @SerializedName("postal_code_attributes") var postalCodeAttributes: List<String> = arrayListOf(),
        @SerializedName("for_email") var forEmail: List<String> = arrayListOf(),
        var password: List<String> = arrayListOf(),
        var base: List<String> = arrayListOf(),
        var number: List<String> = arrayListOf(),
        var month: List<String> = arrayListOf(),
        var year: List<String> = arrayListOf(),
        var code: List<String> = arrayListOf(),
        var phone: List<String> = arrayListOf(),
        var email: List<String> = arrayListOf())
