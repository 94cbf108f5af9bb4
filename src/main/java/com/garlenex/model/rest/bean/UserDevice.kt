package com.garlenex.model.rest.bean

/**
 * A device of the user registered for push notifications, identified by its push token.
 */
data class UserDevice(
    val id: Int = 0,
    val token: String? = null,
    val model: String? = null
)
