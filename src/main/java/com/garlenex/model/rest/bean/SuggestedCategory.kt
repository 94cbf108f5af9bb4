/*
 * Wraps one optional Category, tagged Embedded, as a Resource bean.
 */
package com.garlenex.model.rest.bean

import com.garlenex.model.rest.Embedded
import com.garlenex.model.rest.Resource

@Resource
data class SuggestedCategory(@Embedded val category: Category? = null)
