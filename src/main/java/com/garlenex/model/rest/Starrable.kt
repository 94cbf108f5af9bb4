/*
 * Contract for beans a user can star. Each bean reports its id and type string, holds its Star,
 * and maps its type to a query key.
 */
package com.garlenex.model.rest

import com.garlenex.model.rest.bean.Star

interface Starrable {
	fun starId(): Int

	fun starType(): String

	var star: Star?

	val queryKey: String?
		get() = queryKeyFor(this)

	companion object {
		val eventType = "event"
		val venueType = "venue"
		val categoryType = "category"
		val artistType = "artist"

		// Any type other than the four constants gives null.
		private fun queryKeyFor(starrable: Starrable) =
			when (starrable.starType()) {
				eventType -> "events[]"
				venueType -> "venues[]"
				categoryType -> "categories[]"
				artistType -> "artists[]"
				else -> null
			}
	}
}
