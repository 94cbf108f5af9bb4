package com.garlenex.model.rest.response

import com.garlenex.model.rest.bean.Rush

/**
 * The answer of the older rush service: the event's rush, or null.
 */
data class RushResponse(
    val rush: Rush? = null
)
