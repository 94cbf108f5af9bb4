package com.garlenex.database

import android.content.Context
import com.garlenex.model.GoldstarEnvironment
import com.garlenex.model.rest.bean.Category
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.bean.Hold
import com.garlenex.model.rest.bean.Purchase
import com.garlenex.model.rest.bean.Show
import com.garlenex.model.rest.bean.Star
import com.garlenex.model.rest.bean.Territory
import com.garlenex.model.rest.bean.Venue
import com.garlenex.util.runWithContext

/**
 * Singleton that manages the data cache.
 */
class Database private constructor(context: Context, environment: GoldstarEnvironment) {
    private val eventManager = EventManager()
    private val showManager = ShowManager()
    private val venueManager = VenueManager()
    private val territoryManager = TerritoryManager()
    /**
     * This is the only manager that receives the context, which is the application context passed
     * in by obtain.
     */
    private val purchaseManager = PurchaseManager(context)
    private val holdManager = HoldManager()
    private val categoryManager = CategoryManager()

    /** Get the purchase for the given [id]. */
    suspend fun getPurchaseById(id: Int) = runWithContext(this) {
        purchaseManager.findPurchaseById(id)
    }

    /** Get the show for the given [id] */
    suspend fun getShowById(id: Int) = runWithContext(this) {
        showManager.findShowById(id)
    }

    /** Get a list of the shows for the given [eventId] */
    suspend fun getShowsForEventId(eventId: Int) = runWithContext(this) {
        showManager.getShows(eventId)
    }

    /** Get all territories */
    suspend fun getTerritories() = runWithContext(this) {
        territoryManager.getTerritories()
    }

    /** Get all upcoming purchases */
    suspend fun getUpcomingPurchases() = runWithContext(this) {
        purchaseManager.getPurchases()
    }

    /** Get venue for the given [id] */
    suspend fun getVenueById(id: Int) = runWithContext(this) {
        venueManager.findVenueById(id)
    }

    /**
     * Sets the [categories].
     */
    suspend fun saveCategories(categories: List<Category>) {
        runWithContext(this) {
            categoryManager.setCategories(categories)
        }
    }

    /**
     * Adds [event] to the database, optionally including its [Event.venue]
     * and [Event.upcomingShows].
     * @return the saved event
     */
    suspend fun saveEvent(event: Event?, includeVenueAndShows: Boolean): Event? =
        runWithContext(this) {
            // A null event stores nothing. The same event reference is returned in every case, so
            // the result is null exactly when the argument is null.
            event?.let {
                eventManager.addEvent(it)
                if (includeVenueAndShows) {
                    it.venue?.let { venue ->
                        venueManager.addVenue(venue)
                    }
                    // This runs even when the event has no venue. The shows are stored under the
                    // event's id.
                    showManager.putShows(it.id, it.upcomingShows)
                }
            }
            event
        }

    /** Save list of event instances */
    suspend fun saveEvents(events: List<Event>, replaceExisting: Boolean) {
        runWithContext(this) {
            // The replaceExisting flag is passed through unchanged, so the merge rule is decided
            // by putEvents.
            eventManager.putEvents(events, replaceExisting)
        }
    }

    /**
     * Add a [hold] to the repository.
     */
    suspend fun saveHold(hold: Hold?) = runWithContext(this) {
        // A null hold is ignored and yields null. Otherwise the result is whatever addHold
        // returns.
        hold?.let {
            holdManager.addHold(it)
        }
    }

    /**
     * Add the [purchase] to the repository.
     */
    suspend fun savePurchase(purchase: Purchase?): Event? = runWithContext(this) {
        purchase?.let {
            purchaseManager.addPurchase(it)
            // The purchase's event is cached without its venue or shows. The result is that event,
            // or null when the purchase or its event is null.
            saveEvent(it.event, false)
        }
    }

    /** Caches the events and venues that the given [stars] hold. */
    suspend fun saveStars(stars: List<Star>) {
        runWithContext(this) {
            stars.forEach { star ->
                star.event?.let { eventManager.addEvent(it) }
                star.venue?.let { venueManager.addVenue(it) }
            }
        }
    }

    /** Save list of territory */
    suspend fun saveTerritories(territories: List<Territory>) {
        runWithContext(this) {
            territoryManager.setTerritories(territories)
        }
    }

    /**
     * Add a list of upcoming [purchases] to the database.
     */
    suspend fun saveUpcomingPurchases(purchases: List<Purchase>, replaceExisting: Boolean) {
        runWithContext(this) {
            purchaseManager.loadPurchases(purchases, replaceExisting)
        }
    }

    /**
     * Add the [venue] to the repository.
     */
    suspend fun saveVenue(venue: Venue?) = runWithContext(this) {
        venue?.let {
            venueManager.addVenue(it)
        }
    }

    /**
     * Store the [territory] as the secondary territory.
     */
    fun setDefaultTerritory(territory: Territory?) {
        // This value is what getDefaultTerritory later returns.
        territoryManager.setSecondaryTerritory(territory)
    }

    /**
     * Set the [territory] as the primary (active) territory.
     */
    fun setCurrentTerritory(territory: Territory?) {
        // This value is what getCurrentTerritory later returns.
        territoryManager.setPrimaryTerritory(territory)
    }

    /**
     * Save the given [holds].
     */
    suspend fun addHolds(holds: List<Hold>) {
        runWithContext(this) {
            holdManager.setHolds(holds)
        }
    }

    /**
     * Returns `true` if there are any categories in the repository.
     */
    fun hasCategories(): Boolean {
        return categoryManager.hasCategories()
    }

    /** Returns true if there are any territories in the repository */
    fun hasTerritories(): Boolean = territoryManager.hasTerritories()

    /** Delete all stored purchases */
    suspend fun deleteAllPurchases() {
        runWithContext(this) {
            purchaseManager.reset()
        }
    }

    /** Delete all category information */
    suspend fun deleteCategories() {
        runWithContext(this) {
            categoryManager.clearCategories()
        }
    }

    /** Delete the hold with the given [id]. */
    suspend fun deleteHoldById(id: Int) = runWithContext(this) {
        holdManager.removeHold(id)
    }

    fun deleteAllHolds() {
        holdManager.clearHolds()
    }

    /**
     * Delete the shows list for the given [eventId].
     */
    fun deleteShow(eventId: Int) {
        // The value returned by takeShows is discarded.
        showManager.takeShows(eventId)
    }

    /** Delete all territories */
    suspend fun deleteTerritories() {
        runWithContext(this) {
            territoryManager.reset()
        }
    }

    /**
     * Return the default (secondary) territory
     */
    fun getDefaultTerritory(): Territory? =
        territoryManager.getSecondaryTerritory()

    /**
     * Return a list of available territories
     */
    fun getTerritoryList(): List<Territory> =
        territoryManager.getTerritories()

    /**
     * Get the category for the given [id]
     * or null if the category cannot be located.
     */
    suspend fun getCategoryForId(id: Int) = runWithContext(this) {
        categoryManager.findCategoryById(id)
    }

    /**
     * Get the category for the given [slug]
     * or null if the category cannot be located.
     */
    suspend fun getCategoryForSlug(slug: String?) = runWithContext(this) {
        // A null slug returns null without querying the category manager.
        slug?.let { categoryManager.findCategoryBySlug(it) }
    }

    /** Returns cached event object for the given [id] or null */
    fun getEventById(id: Int): Event? {
        return eventManager.findEventById(id)
    }

    /**
     * Get the hold for the given [id].
     */
    suspend fun getHoldById(id: Int) = runWithContext(this) {
        holdManager.findHoldById(id)
    }

    /** Return the active territory */
    fun getCurrentTerritory(): Territory? = territoryManager.getPrimaryTerritory()

    /**
     * For any given [slugs] for promo events, return the corresponding category.
     * @return the matching category or null
     */
    suspend fun getPromoCategoryWithSlugs(slugs: List<String>) = runWithContext(this) {
        // The slugs are passed through as given, including when the list is empty.
        categoryManager.findCategoryByAnySlug(slugs)
    }

    fun validateEnvironment(environment: GoldstarEnvironment) {
    }

    suspend fun deleteUpcomingPurchases() {
        runWithContext(this) {
            // This calls clearPurchases rather than reset, so it is a separate operation from
            // deleteAllPurchases.
            purchaseManager.clearPurchases()
        }
    }

    companion object {
        /**
         * The singleton instance
         */
        private lateinit var instance: Database

        /**
         * Get the only instance of this class, using the
         * given [context] and [environment].
         * @return singleton instance
         */
        fun obtain(context: Context, environment: GoldstarEnvironment): Database {
            // This check-then-assign has no lock, so it relies on obtain being called from one
            // thread at a time.
            if (!::instance.isInitialized)
                // Only the first call builds the instance. Later calls return it unchanged and
                // ignore their context and environment. The application context is kept so that
                // the singleton does not hold on to a shorter-lived context.
                instance = Database(context.applicationContext, environment)

            return instance
        }
    }
}
