/*
 * Carries the category suggestions read from the JSON key suggested_categories, defaulting to an
 * empty list.
 */
package com.garlenex.model.rest.response

import com.garlenex.model.rest.bean.SuggestedCategory
import com.google.gson.annotations.SerializedName

data class SuggestedCategoriesResponse(
    @SerializedName("suggested_categories")
    val suggestedCategories: List<SuggestedCategory> = mutableListOf()
)
