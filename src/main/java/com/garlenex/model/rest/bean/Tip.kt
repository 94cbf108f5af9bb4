/*
 * Holds one tip read from REST JSON through Gson, with snake_case keys mapped onto Kotlin
 * properties and the related event and user marked as embedded objects. A companion builds
 * filled-in instances from random values for mock use.
 */
package com.garlenex.model.rest.bean

import com.garlenex.model.rest.Embedded
import com.garlenex.model.rest.Resource
import com.garlenex.util.randomBoolean
import com.garlenex.util.randomInt
import com.garlenex.util.randomUuid
import com.google.gson.annotations.SerializedName

@Resource
data class Tip(
    @SerializedName("created_at")
    val createdAt: String? = null,
    val description: String? = null,
    val category: String? = null,
    @SerializedName("user_defined")
    val userDefined: Boolean = false,
    @SerializedName("stars_count")
    val starsCount: Int = 0,
    val id: Int = 0,
    @Embedded
    val event: Event? = null,
    @Embedded
    val user: User? = null
) {

    companion object {
        /**
         * Arguments are positional in constructor order, so the three random UUIDs fill createdAt,
         * description and category, and the two random ints fill starsCount and then id.
         */
        fun createMockInstance() =
            Tip(
                randomUuid(),
                randomUuid(),
                randomUuid(),
                randomBoolean(),
                randomInt(),
                randomInt(),
                Event.createMockEvent(),
                User.createMockUser()
            )
    }
}
