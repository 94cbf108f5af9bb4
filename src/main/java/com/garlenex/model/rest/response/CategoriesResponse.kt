/*
 * Holds the categories from a response, defaulting to an empty list.
 */
package com.garlenex.model.rest.response

import com.garlenex.model.rest.Embedded
import com.garlenex.model.rest.Resource
import com.garlenex.model.rest.bean.Category
import java.util.ArrayList

@Resource
data class CategoriesResponse(@Embedded val categories: List<Category> = ArrayList())
