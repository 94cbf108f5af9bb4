/*
 * Room DAO for Event rows whose saveEvent writes an event together with its venue, upcoming shows
 * and related events in one transaction. The constructor's RoomDatabase is cast to
 * GoldstarDatabase so saveEvent can reach the venue and show DAOs. For each show and for the event
 * itself, a row found by id is merged with the incoming object and updated, and otherwise the
 * incoming object is inserted. The stored objects are written back into the event's lists.
 */
package com.garlenex.database

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import android.arch.persistence.room.RoomDatabase
import android.arch.persistence.room.Transaction
import android.arch.persistence.room.Update

import com.garlenex.model.rest.bean.Event

/**
 * The data access object for [Event]s
 */
@Dao
abstract class EventDao(db: RoomDatabase) {
    //region AbstractDao

    @Query("")
    abstract fun getById(id: Int): Event?

    @Query("")
    abstract fun getByKey(key: String): Event?

    @Query("")
    abstract fun getAll(): List<Event>

    /**
     * A plain insert fails under Room's default conflict strategy if the id exists, which is why
     * saveEvent checks getById first.
     */
    @Insert
    abstract fun insertEvent(event: Event)

    @Delete
    abstract fun deleteEvents(events: List<Event>)

    @Update
    abstract fun updateEvent(event: Event)

    //endregion

    private val database = db as GoldstarDatabase

    /**
     * Saves an [Event] entity to the database
     */
    @Transaction
    open fun saveEvent(event: Event?): Event? {
        // A null event writes nothing and is returned as null.
        if (event != null) {
            // save the venue
            database.venueDao.upsertVenue(event.venue)
            // save the upcoming shows
            event.upcomingShows = event.upcomingShows.map { show ->
                val existing = database.showDao.findShowById(show.id)
                // The updated stored instance, not the incoming show, replaces the entry in
                // upcomingShows.
                if (existing != null) {
                    existing.merge(show)
                    database.showDao.updateShow(existing)
                    existing
                } else {
                    // add it
                    database.showDao.insertShow(show)
                    show
                }
            }
            // Each related event is saved recursively, with its venue, shows and own related
            // events; saveEvent returns null only for null input, so mapNotNull drops just null
            // entries.
            event.relatedEvents = event.relatedEvents.mapNotNull {
                saveEvent(it)
            }
            // save the event
            val existing = getById(event.id)
            // The caller gets the stored instance after merge when the row existed, otherwise the
            // incoming event.
            return if (existing != null) {
                existing.merge(event)
                updateEvent(existing)
                existing
            } else {
                insertEvent(event)
                event
            }
        }
        return event
    }

}
