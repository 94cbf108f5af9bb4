/*
 * Holds a rating count, defaulting to zero, marked with @Resource.
 */
package com.garlenex.model.rest.bean

import com.garlenex.model.rest.Resource

@Resource
data class RatingsSummary(
        var count: Int = 0
)
