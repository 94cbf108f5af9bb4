/*
 * Room DAO for Category rows, exposing three list reads plus bulk insert and update, each called
 * by DatabaseImpl after it ensures the connection is open.
 */
package com.garlenex.database

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update

import com.garlenex.model.rest.bean.Category

/**
 * The data access object for categories
 */
@Dao
interface CategoryDao {
    @Query("")
    fun getAll(): List<Category>

    @Query("")
    fun getVisible(): List<Category>

    @Query("")
    fun getFeatured(): List<Category>

    @Insert
    fun insertAll(tiers: List<Category>)

    /**
     * Returns the count of rows updated by primary key; DatabaseImpl discards it.
     */
    @Update
    fun updateAll(tiers: List<Category>): Int
}
