/*
 * Starrable artist bean read from JSON. Its star is @Transient, so Gson skips it by default, and
 * starring uses the artist id with the artist type.
 */
package com.garlenex.model.rest.bean

import com.garlenex.model.rest.Resource
import com.garlenex.model.rest.Starrable
import com.garlenex.util.randomInt
import com.garlenex.util.randomUuid
import com.google.gson.annotations.SerializedName

@Resource
data class Artist(
	var id: Int = 0,
	var name: String? = null,
	@Transient override var star: Star? = null,
	@SerializedName("stars_count") var starsCount: Int = 0
) : Starrable {
	override fun starId(): Int = id

	override fun starType(): String = Starrable.artistType

    companion object {
        /**
         * Gives a random id and name on each call.
         */
        fun createMockArtist() = Artist(id = Int.randomInt(), name = String.randomUuid())
    }
}
