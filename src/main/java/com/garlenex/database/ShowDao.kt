/*
 * Room data-access object for shows that looks one up by id, or inserts or updates a single row.
 */
package com.garlenex.database

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update
import com.garlenex.model.rest.bean.Show

@Dao
interface ShowDao {
	@Query("SELECT * FROM shows WHERE id = :id")
	fun findShowById(id: Int): Show?

    @Insert
    fun insertShow(show: Show)

    @Update
    fun updateShow(show: Show)
}
