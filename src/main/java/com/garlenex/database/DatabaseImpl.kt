/*
 * Implements Database on top of one Room GoldstarDatabase whose file name comes from the current
 * GoldstarEnvironment. Each data method calls ensureOpen before reaching a DAO, then hands the
 * call to a DAO. The star methods with nullable input do this only when the input is non-null.
 * setEnvironment closes any open connection and builds a new database for the given environment,
 * so the database and environment fields change over the object's life. Callers can switch
 * environments, and can close the connection, without later data calls failing.
 */
package com.garlenex.database

import android.arch.persistence.room.Room
import android.content.Context

import com.garlenex.model.GoldstarEnvironment
import com.garlenex.model.rest.bean.Category
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.bean.Hold
import com.garlenex.model.rest.bean.Star
import com.garlenex.model.rest.bean.Territory
import com.garlenex.model.rest.bean.Venue

/**
 * [Database] implementation
 */
class DatabaseImpl(
    private val context: Context,
    private var environment: GoldstarEnvironment
) : Database {

    /**
     * Built eagerly at construction for the initial environment and replaced, never reopened, by
     * setEnvironment.
     */
    private var database: GoldstarDatabase = createDatabase(environment)

    /** Creates a [GoldstarDatabase] for an [GoldstarEnvironment] */
    private fun createDatabase(environment: GoldstarEnvironment): GoldstarDatabase =
        Room.databaseBuilder(context, GoldstarDatabase::class.java, environment.databaseName())
            .a().build() as GoldstarDatabase

    /** Ensures the database connection is opened */
    private fun ensureOpen() {
        // A database that reports itself not open is dropped and a fresh instance is built for the
        // same environment through setEnvironment.
        if (!isOpen())
            setEnvironment(environment)
    }

    /**
     * Change [database] to connect to a different [GoldstarEnvironment]
     */
    fun setEnvironment(environment: GoldstarEnvironment) {
        // Closing first keeps the old connection from staying open after its only reference is
        // replaced on the next lines.
        if (isOpen())
            close()
        this.environment = environment
        database = createDatabase(this.environment)
    }

    /**
     * Returns true if the [database] connection is open
     */
    fun isOpen(): Boolean =
        database.isOpen()

    /**
     * Closes the [database] connection
     */
    fun close() {
        // Not permanent for the data methods: the next one to run sees isOpen false and ensureOpen
        // builds a new instance.
        database.close()
    }

    /**
     * Return a [List] of all [Category]s in the [database]
     */
    override fun getAllCategories(): List<Category> {
        ensureOpen()
        return database.categoryDao.getAll()
    }

    /**
     * Returns whatever CategoryDao.getFeatured selects; DatabaseImpl applies no filtering of its
     * own.
     */
    override fun getFeaturedCategories(): List<Category> {
        ensureOpen()
        return database.categoryDao.getFeatured()
    }

    override fun getVisibleCategories(): List<Category> {
        ensureOpen()
        return database.categoryDao.getVisible()
    }

    /**
     * Saves a [List] of [Category] to the [database]
     */
    override fun saveCategories(categories: List<Category>) {
        ensureOpen()
        // insertAll is a plain @Insert, so under Room's default conflict strategy a category whose
        // primary key already exists makes the insert fail; updateCategories is the path for
        // existing rows.
        database.categoryDao.insertAll(categories)
    }

    /**
     * Updates a [List] of [Category] in the [database]
     */
    override fun updateCategories(categories: List<Category>) {
        ensureOpen()
        // Rows not already in the table are not inserted, and the updated-row count is ignored.
        database.categoryDao.updateAll(categories)
    }

    /**
     * Finds a [Venue] in the [database] by its [Venue.id]
     */
    override fun getVenueById(id: Int): Venue? {
        ensureOpen()
        return database.venueDao.findVenueById(id)
    }

    /**
     * Finds a [Venue] in the [database] by a key
     */
    override fun getVenueByKey(key: String?): Venue? {
        ensureOpen()
        // A null key returns null without querying.
        return key?.let { database.venueDao.findVenueByKey(it) }
    }

    /** Gets all [Venue] from the [database] */
    override fun getAllVenues(): List<Venue> {
        ensureOpen()
        return database.venueDao.getAllVenues()
    }

    /** Saves a [Venue] in the [database] */
    override fun saveVenue(venue: Venue?) {
        ensureOpen()
        database.venueDao.upsertVenue(venue)
    }

    /** Saves a [List] of [Venue] in the [database] */
    override fun saveVenues(venues: List<Venue>) {
        ensureOpen()
        database.venueDao.upsertVenues(venues)
    }

    /**
     * Finds an [Event] in the [database] by its [Event.id]
     */
    override fun getEventById(id: Int): Event? {
        ensureOpen()
        return database.eventDao.getById(id)
    }

    /**
     * Finds an [Event] in the [database] by a key
     */
    override fun getEventByKey(key: String?): Event? {
        ensureOpen()
        return key?.let { database.eventDao.getByKey(key) }
    }

    /** Saves an [Event] in the [database] */
    override fun saveEvent(event: Event?): Event? {
        ensureOpen()
        // Also writes the event's venue, upcoming shows and related events in one transaction;
        // returns the stored instance when the event already existed.
        return database.eventDao.saveEvent(event)
    }

    override fun removeInvalidEvents() {
        ensureOpen()
        // Loads every event, keeps those whose hasValidShows() is false and deletes them by
        // primary key; the read and the delete are two separate DAO calls.
        database.eventDao.deleteEvents(
            database.eventDao.getAll().filter { !it.hasValidShows() }
        )
    }

    override fun getAllTerritories(): List<Territory> {
        ensureOpen()
        return database.territoryDao.getAllTerritories()
    }

    override fun saveTerritories(territories: List<Territory>) {
        ensureOpen()
        database.territoryDao.insertTerritories(territories)
    }

    override fun getAllPurchases(): List<com.garlenex.model.rest.bean.Purchase> {
        ensureOpen()
        return database.purchaseDao.getAllPurchases()
    }

    override fun getPurchaseSummaries(): List<com.garlenex.model.rest.bean.Purchase> {
        ensureOpen()
        // Backed by getActivePurchases, not getAllPurchases, so the result can be a subset of
        // getAllPurchases.
        return database.purchaseDao.getActivePurchases()
    }

    override fun savePurchase(purchase: com.garlenex.model.rest.bean.Purchase?): com.garlenex.model.rest.bean.Purchase? {
        ensureOpen()
        return database.purchaseDao.upsertPurchase(purchase)
    }

    override fun savePurchases(purchases: List<com.garlenex.model.rest.bean.Purchase>) {
        ensureOpen()
        database.purchaseDao.upsertPurchases(purchases)
    }

    override fun getPurchaseById(id: Int): com.garlenex.model.rest.bean.Purchase? {
        ensureOpen()
        return database.purchaseDao.findPurchaseById(id)
    }

    override fun getPurchaseByKey(key: String?): com.garlenex.model.rest.bean.Purchase? {
        ensureOpen()
        return key?.let { database.purchaseDao.findPurchaseByKey(key) }
    }

    override fun clearPurchases() {
        ensureOpen()
        database.purchaseDao.deleteAllPurchases()
    }

    override fun getHoldById(id: Int): Hold? {
        ensureOpen()
        return database.holdDao.getById(id)
    }

    override fun getHoldByIds(id1: Int, id2: Int): Hold? {
        ensureOpen()
        // id1 is passed as HoldDao's ids parameter and id2 as its productId.
        return database.holdDao.getByIds(id1, id2)
    }

    override fun getActiveHolds(): List<Hold> {
        ensureOpen()
        // Has a side effect: HoldDao deletes expired holds before returning the rest.
        return database.holdDao.getActiveHolds()
    }

    override fun getAllHolds(): List<Hold> {
        ensureOpen()
        // Reads through getHoldRows and does no expiry pruning, unlike getActiveHolds.
        return database.holdDao.getHoldRows()
    }

    override fun saveHold(hold: Hold?) {
        ensureOpen()
        // Saves the hold's event even when the hold is expired; an expired hold itself is not
        // written.
        database.holdDao.saveHold(hold)
    }

    override fun saveHolds(holds: List<Hold>) {
        ensureOpen()
        // Each hold goes through saveHold in its own transaction, so a failure partway leaves the
        // earlier holds saved.
        holds.forEach { database.holdDao.saveHold(it) }
    }

    override fun removeHold(hold: Hold?) {
        ensureOpen()
        hold?.let { database.holdDao.deleteHold(it) }
    }

    override fun removeHoldById(id: Int) {
        ensureOpen()
        // An unknown id gives null, which removeHold ignores; ensureOpen runs twice on this path.
        removeHold(database.holdDao.getById(id))
    }

    override fun clearHolds() {
        ensureOpen()
        // Deletes every hold regardless of expiry.
        database.holdDao.deleteAllHolds()
    }

    override fun getStarsByKey(key: String?): List<Star> =
        key?.let {
            // ensureOpen sits inside let, so a null key returns an empty list without touching the
            // database.
            ensureOpen()
            database.starDao.findStarsByKey(key)
        } ?: emptyList()

    override fun removeStar(star: Star?) {
        star?.let {
            ensureOpen()
            database.starDao.deleteStar(star)
        }
    }

    override fun clearStars() {
        ensureOpen()
        database.starDao.deleteAllStars()
    }

    override fun saveStar(star: Star?) {
        star?.let {
            ensureOpen()
            database.starDao.insertStar(star)
        }
    }

    override fun saveStars(stars: List<Star>) {
        ensureOpen()
        database.starDao.insertStars(stars)
    }

}
