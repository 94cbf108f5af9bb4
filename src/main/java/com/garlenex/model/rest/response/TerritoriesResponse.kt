/*
 * Holds a resource's territories list, marked as embedded content and empty by default.
 */
package com.garlenex.model.rest.response

import com.garlenex.model.rest.Embedded
import com.garlenex.model.rest.Resource
import com.garlenex.model.rest.bean.Territory

@Resource
data class TerritoriesResponse(
    @Embedded
    val territories: List<Territory> = mutableListOf()
)
