/*
 * Room DAO for Hold rows with three transactional helpers. getActiveHolds reads all holds, deletes
 * the expired ones as a side effect and returns the rest, and deleteAllHolds deletes whatever
 * getAll returns. saveHold first saves the hold's event through EventDao.saveEvent. It then stores
 * the hold only if it is not expired, merging into a row found by id or inserting otherwise. The
 * RoomDatabase argument is cast to GoldstarDatabase to reach EventDao.
 */
package com.garlenex.database

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import android.arch.persistence.room.RoomDatabase
import android.arch.persistence.room.Transaction
import android.arch.persistence.room.Update

import com.garlenex.model.rest.bean.Hold

/**
 * The data access object for [Hold]s
 */
@Dao
abstract class HoldDao(db: RoomDatabase) {
    //region AbstractDao

    @Query("")
    abstract fun getById(id: Int): Hold?

    @Query("")
    abstract fun getByIds(ids: Int, productId: Int): Hold?

    @Query("")
    abstract fun getAll(): List<Hold>

    @Insert
    abstract fun insertHold(hold: Hold)

    @Delete
    abstract fun deleteHolds(holds: List<Hold>)

    @Query("")
    abstract fun getHoldRows(): List<Hold>

    @Update
    abstract fun updateHold(hold: Hold)

    @Delete
    abstract fun deleteHold(hold: Hold)

    //endregion

    private val database = db as GoldstarDatabase

    /**
     * Return active holds and removes expired ones from the database
     */
    @Transaction
    open fun getActiveHolds(): List<Hold> {
        val all = getAll()
        // partition puts holds where isExpired() is true first: for holds A (expired) and B (not
        // expired), expired is [A] and active is [B], so A is deleted and [B] returned.
        val (expired, active) = all.partition { it.isExpired() }
        // Skips the delete call when nothing has expired.
        if (expired.isNotEmpty())
            deleteHolds(expired)
        return active
    }

    /**
     * Removes all [Hold]s from the database
     */
    @Transaction
    open fun deleteAllHolds() {
        // No expiry check is made here.
        deleteHolds(getAll())
    }

    /**
     * Saves an [Hold] entity to the database
     */
    @Transaction
    open fun saveHold(hold: Hold?): Hold? {
        if (hold != null) {
            // Runs before the expiry check, so the event is saved even when the hold is then
            // skipped.
            database.eventDao.saveEvent(hold.event)
            // An expired hold is not written, and any stored row with the same id is left as it
            // was.
            if (!hold.isExpired()) {
                val existing = getById(hold.id)
                return if (existing != null) {
                    existing.merge(hold)
                    updateHold(existing)
                    existing
                } else {
                    insertHold(hold)
                    hold
                }
            }
        }
        // Reached for a null hold or an expired one; the input is returned unchanged.
        return hold
    }

}
