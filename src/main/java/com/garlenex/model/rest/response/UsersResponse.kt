/*
 * Holds two user lists, with friends as a plain field and users marked as embedded content, both
 * empty by default.
 */
package com.garlenex.model.rest.response

import com.garlenex.model.rest.Embedded
import com.garlenex.model.rest.Resource
import com.garlenex.model.rest.bean.User

@Resource
data class UsersResponse(
    val friends: List<User> = mutableListOf(),
    @Embedded
    val users: List<User> = mutableListOf()
)
