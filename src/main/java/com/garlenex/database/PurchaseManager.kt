package com.garlenex.database

import android.content.Context
import com.garlenex.model.rest.bean.Purchase

/**
 * A class that stores purchases.
 *
 * @property purchases the purchases
 * @property purchasesById the purchases keyed by id
 * @property preferences the user preferences
 *
 * @constructor Creates the purchase manager
 */
class PurchaseManager(context: Context) {
    private val preferences = DatabasePreferences.getInstance(context)
    /**
     * Restored from preferences on construction, so purchases survive a process restart.
     */
    private var purchases = preferences.loadPurchases().toMutableList()
    private val purchasesById = mutableMapOf<Int, Purchase>()

    init {
        purchases.forEach { checkoutPurchase ->
           purchasesById[checkoutPurchase.id] = checkoutPurchase
        }
    }

    /**
     * Update the purchases
     *
     * @param purchases the purchases to update with
     */
    private fun updatePurchases(purchases: MutableList<Purchase>) {
        // Map entries are only added or replaced here, never removed. Ids missing from the new
        // list stay findable by id until reset clears the map.
        this.purchases = purchases
        preferences.savePurchases(purchases)

        purchases.forEach { purchasesById[it.id] = it }
    }

    /**
     * Reset the manager
     */
    fun reset() {
        // Cleared first because updatePurchases never drops ids from the map; without this, the
        // old purchases would still be found by id.
        purchasesById.clear()
        clearPurchases()
    }

    /**
     * Clear all purchases
     */
    fun clearPurchases() {
        updatePurchases(mutableListOf())
    }

    /**
     * Find a purchase by id
     *
     * @param id the id
     * @return the optional purchase
     */
    fun findPurchaseById(id: Int): Purchase? {
        return purchasesById[id]
    }

    /**
     * Get all purchases
     *
     * @return the purchases
     */
    fun getPurchases(): List<Purchase> {
        // Returns the live backing list, which an incremental load later appends to.
        return purchases
    }

    /**
     * Add a purchase
     *
     * @param purchase the purchase to add
     */
    fun addPurchase(purchase: Purchase) {
        // Only the id map is updated; getPurchases and the stored preferences do not include this
        // purchase.
        purchasesById[purchase.id] = purchase
    }

    /**
     * Load purchases
     *
     * @param purchases the purchases to load
     * @param isIncremental if 'true' - adds these to current purchases
     */
    fun loadPurchases(purchases: List<Purchase>,
                      isIncremental: Boolean) {
        if (isIncremental){
            // Appends without de-duplicating, so the list may hold two purchases with one id; the
            // map keeps the later one.
            this.purchases.addAll(purchases)
            updatePurchases(this.purchases)
        } else {
            updatePurchases(purchases.toMutableList())
        }
    }
}
