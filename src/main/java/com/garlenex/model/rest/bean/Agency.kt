/*
 * Gson bean for an agency name and its marketing opt-in flag, which is false when absent.
 */
package com.garlenex.model.rest.bean

import com.google.gson.annotations.SerializedName

data class Agency(
    @kotlin.jvm.JvmField var name: String? = null,
    @kotlin.jvm.JvmField @SerializedName("marketing_opt_in") var marketingOptIn: Boolean = false
)
