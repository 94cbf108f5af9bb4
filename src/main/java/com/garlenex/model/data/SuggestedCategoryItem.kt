/*
 * Pairs a suggested category with its optional star and whether the user selected it.
 */
package com.garlenex.model.data

import com.garlenex.model.rest.bean.Category
import com.garlenex.model.rest.bean.Star

data class SuggestedCategoryItem(
    val category: Category? = null,
    var star: Star? = null,
    var isSelected: Boolean = false
)
