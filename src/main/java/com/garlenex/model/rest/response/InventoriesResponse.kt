/*
 * Wraps a list of Inventory items, which starts empty when the response carries none.
 */
package com.garlenex.model.rest.response

import com.garlenex.model.rest.Embedded
import com.garlenex.model.rest.Resource
import com.garlenex.model.rest.bean.Inventory

@Resource
data class InventoriesResponse(
    @Embedded
    val inventories: List<Inventory> = ArrayList()
)
