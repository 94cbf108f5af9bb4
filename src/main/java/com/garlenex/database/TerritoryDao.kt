/*
 * Room data-access object that lists territories sorted by name and bulk-inserts them.
 */
package com.garlenex.database

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import com.garlenex.model.rest.bean.Territory

@Dao
interface TerritoryDao {
    @Query("SELECT * FROM territories ORDER BY name ASC")
    fun getAllTerritories(): List<Territory>

    @Insert
    fun insertTerritories(territories: List<Territory>)
}
