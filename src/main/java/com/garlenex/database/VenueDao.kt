/*
 * Room data-access object for venues. The upserts find a venue by id, then either merge into the
 * stored row or insert it, inside a transaction.
 */
package com.garlenex.database

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import android.arch.persistence.room.Transaction
import android.arch.persistence.room.Update
import com.garlenex.model.rest.bean.Venue

@Dao abstract class VenueDao {
	/**
	 * Returns only rows whose dbSuggested flag is 1, not every stored venue.
	 */
	@Query("SELECT * FROM venues WHERE dbSuggested = 1")
	abstract fun getAllVenues(): List<Venue>

	@Query("SELECT * FROM venues WHERE self_link_href = :key")
	abstract fun findVenueByKey(key: String): Venue?

	@Query("SELECT * FROM venues WHERE id = :id")
	abstract fun findVenueById(id: Int): Venue?

	@Insert
	abstract fun insertVenue(venue: Venue)

	@Update
	abstract fun updateVenue(venue: Venue)

	/**
	 * Returns the merged stored venue when the id exists, otherwise the argument; null in gives
	 * null out.
	 */
	@Transaction
	open fun upsertVenue(venue: Venue?): Venue? {
		if (venue != null) {
			val v = findVenueById(venue.id)
			if (v != null) {
				v.merge(venue)
				updateVenue(v)
				return v
			} else {
				insertVenue(venue)
			}
		}
		return venue
	}

	@Transaction
	open fun upsertVenues(venues: List<Venue>) {
		venues.forEach { upsertVenue(it) }
	}
}
