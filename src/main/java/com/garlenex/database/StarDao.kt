/*
 * Room data-access object for stars, with lookup by starrable type and single and bulk insert and
 * delete.
 */
package com.garlenex.database

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import android.arch.persistence.room.Transaction
import com.garlenex.model.rest.bean.Star

@Dao
abstract class StarDao {
    @Query("SELECT * FROM stars")
    abstract fun getAllStars(): List<Star>

    /**
     * The key is matched against the starrableType column, so the result can hold several stars.
     */
    @Query("SELECT * FROM stars WHERE starrableType = :key")
    abstract fun findStarsByKey(key: String): List<Star>

    @Insert
    abstract fun insertStar(star: Star)

    @Insert
    abstract fun insertStars(stars: List<Star>)

    @Delete
    abstract fun deleteStar(star: Star)

    @Delete
    abstract fun deleteStars(stars: List<Star>)

    /**
     * Reads all stars and deletes that list inside one transaction.
     */
    @Transaction
    open fun deleteAllStars() {
        deleteStars(getAllStars())
    }
}
