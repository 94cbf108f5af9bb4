/*
 * Declares the Room database with eight entity tables, its schema version taken from
 * GoldstarEnvironment.VERSION. Converters is registered so nested beans and lists are stored as
 * JSON text columns. Room generates the implementation and the eight DAO getters. DatabaseImpl
 * builds it, and EventDao and HoldDao cast their constructor's RoomDatabase to this type to reach
 * sibling DAOs.
 */
package com.garlenex.database

import android.annotation.SuppressLint
import android.arch.persistence.room.RoomDatabase
import android.arch.persistence.room.TypeConverters

import com.garlenex.model.GoldstarEnvironment
import com.garlenex.model.rest.bean.Category
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.bean.Hold
import com.garlenex.model.rest.bean.Purchase
import com.garlenex.model.rest.bean.Show
import com.garlenex.model.rest.bean.Star
import com.garlenex.model.rest.bean.Territory
import com.garlenex.model.rest.bean.Venue

/**
 * The main entry point for the Room database
 */
@android.arch.persistence.room.Database(
    entities = [
        Category::class,
        Event::class,
        Venue::class,
        Show::class,
        Territory::class,
        Purchase::class,
        Hold::class,
        Star::class
    ],
    version = GoldstarEnvironment.VERSION
)
/**
 * Registered on the database, so the converters apply to every entity and DAO listed here.
 */
@TypeConverters(Converters::class)
abstract class GoldstarDatabase : RoomDatabase() {
    abstract val categoryDao: CategoryDao
    abstract val eventDao: EventDao
    abstract val showDao: ShowDao
    abstract val venueDao: VenueDao
    abstract val territoryDao: TerritoryDao
    abstract val purchaseDao: PurchaseDao
    abstract val holdDao: HoldDao
    abstract val starDao: StarDao

    private var closeBlocked = false
    @SuppressLint("RestrictedApi")
    override fun f() {
        // When closeBlocked is true the call returns without reaching the RoomDatabase
        // implementation.
        if (!closeBlocked)
            super.f()
    }

    companion object
}
