/*
 * Holds a line item's quantity, name and embedded charges, defaulting to zero, null and empty.
 */
package com.garlenex.model.rest.bean

import com.garlenex.model.rest.Embedded
import com.garlenex.model.rest.Resource

@Resource
data class LineItem(
    val quantity: Int = 0,
    val name: String? = null,
    @Embedded
    val charges: List<Charge> = arrayListOf()
)
