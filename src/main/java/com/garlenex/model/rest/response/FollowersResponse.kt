/*
 * Carries a list of users with a total count; Gson fills it, and absent fields stay zero or empty.
 */
package com.garlenex.model.rest.response

import com.garlenex.model.rest.Embedded
import com.garlenex.model.rest.Resource
import com.garlenex.model.rest.bean.User
import com.google.gson.annotations.SerializedName

@Resource
data class FollowersResponse(
        @SerializedName("total_entries")
        var totalEntries: Int = 0,
        @Embedded
        var users: List<User> = ArrayList()
)
