/*
 * Carries the loaded followers, one pending row replacement by position, and any load error.
 */
package com.garlenex.ui.profile

import com.garlenex.model.rest.bean.User

/**
 * The state for the followers screen.
 */
data class FollowersState(
        val followers: List<User> = listOf(),
        var itemUpdate: ItemUpdate? = null,
        val error: Throwable? = null
) {
    class ItemUpdate(val position: Int, val user: User)
}
