package com.garlenex.database

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.garlenex.model.helper.JsonHelper
import com.garlenex.model.rest.bean.Purchase
import com.google.gson.reflect.TypeToken

/**
 * The private preferences.
 *
 * @property prefs the shared preferences
 *
 * @constructor Creates a DatabasePreferences
 */
@Suppress("PrivatePropertyName")
class DatabasePreferences private constructor(context: Context) {
    private val purchasesKey = "upcomingPurchases"
    private val prefs: SharedPreferences = context.getSharedPreferences(
            "com.garlenex.database.preferences",
            Context.MODE_PRIVATE)

    /**
     * Load all of the upcoming purchases.
     *
     * @return all of the purchases.
     */
    fun loadPurchases(): List<Purchase> {
        // A missing key gives null json, and a null parse result falls back to an empty list.
        val json = prefs.getString(purchasesKey, null)
        val type = object : TypeToken<List<Purchase?>?>() {}.type
        return JsonHelper.fromType<List<Purchase>>(json, type) ?: listOf()
    }

    /**
     * Saves upcoming purchases.
     *
     * @param value the purchases to save
     */
    @SuppressLint("ApplySharedPref")
    fun savePurchases(value: List<Purchase>) {
        // commit() writes synchronously and blocks until the write finishes, so a following
        // loadPurchases sees the new value.
        prefs.edit().putString(purchasesKey, JsonHelper.toJson(value)).commit()
    }

    companion object {
        private lateinit var instance: DatabasePreferences

        /**
         * The first caller creates the instance, and later contexts are ignored. The application
         * context is held so no shorter-lived context is retained.
         */
        fun getInstance(context: Context) = if (!Companion::instance.isInitialized) {
            instance = DatabasePreferences(context.applicationContext)
            instance
        } else {
            instance
        }
    }
}
