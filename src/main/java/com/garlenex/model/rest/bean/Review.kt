/*
 * Holds a review deserialized with Gson, mapping snake_case JSON keys to star count, rating, three
 * date strings and review text, with the reviewing user and event embedded; the companion builds a
 * randomized mock.
 */
package com.garlenex.model.rest.bean

import com.garlenex.model.rest.Embedded
import com.garlenex.model.rest.Resource
import com.garlenex.util.randomFloat
import com.garlenex.util.randomInt
import com.garlenex.util.randomUuid
import com.google.gson.annotations.SerializedName

@Resource
data class Review(
    val id: Int = 0,
    @SerializedName("stars_count") val starsCount: Int = 0,
    val rating: Float = 0f,
    @SerializedName("written_on") val writtenOn: String? = null,
    @SerializedName("attended_on") val attendedOn: String? = null,
    @SerializedName("rated_on") val ratedOn: String? = null,
    val review: String? = null,

    @Embedded val user: User? = null,
    @Embedded val event: Event? = null
) {

    companion object {
        /**
         * Arguments are positional, so reordering the four String constructor parameters would
         * silently swap which one receives which random value.
         */
        fun createMockReview() = Review(
            randomInt(),
            randomInt(),
            randomFloat(),
            randomUuid(),
            randomUuid(),
            randomUuid(),
            randomUuid(),
            User.createMockUser(),
            Event.createMockEvent()
        )
    }
}
