/*
 * Derives selection state from a fixed category list: which entries are selected, whether any are,
 * whether the cap allows more, and their ids.
 */
package com.garlenex.model.helper

import com.garlenex.model.rest.bean.SuggestedCategory

/**
 * A small business logic model helper to take care of common functions around category state.
 */
data class SuggestedCategoryHelper(private val maxNumberOfSelectedCategories: Int,
                                   private val allCategories: List<SuggestedCategory>) {
    val selectedCategories: List<SuggestedCategory>
        get() = allCategories.filter { it.isSelected }

    val someCategoriesAreSelected: Boolean
        get() = selectedCategories.isNotEmpty()

    /**
     * Filters anew on each read; with a cap of 3, two selected gives true and three gives false.
     */
    val canSelectMoreCategories: Boolean
        get() = selectedCategories.count() < maxNumberOfSelectedCategories

    fun getSelectedCategoryIds(): IntArray =
        selectedCategories
                .map { it.aws_search_category_id }
                .toIntArray()
}
