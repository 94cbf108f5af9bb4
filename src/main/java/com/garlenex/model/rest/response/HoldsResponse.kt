/*
 * Wraps a list of Hold items, which starts empty when none arrive.
 */
package com.garlenex.model.rest.response

import com.garlenex.model.rest.Embedded
import com.garlenex.model.rest.Resource
import com.garlenex.model.rest.bean.Hold

@Resource
data class HoldsResponse(
    @Embedded
    val holds: List<Hold> = ArrayList()
)
