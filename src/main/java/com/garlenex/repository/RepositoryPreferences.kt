/*
 * Keeps a cached feed response and a list of recent territory ids as JSON strings in private
 * shared preferences, reached through one process-wide instance.
 */
package com.garlenex.repository

import android.content.Context
import android.content.SharedPreferences
import com.garlenex.model.helper.JsonHelper
import com.garlenex.model.rest.response.FeedResponse
import com.google.gson.reflect.TypeToken

class RepositoryPreferences private constructor(context: Context) {

  private val feedKey = "cachedFeedResponse"
  private val preferences: SharedPreferences = context.getSharedPreferences("com.garlenex.repository.preferences", Context.MODE_PRIVATE)
  private val territoryIdsKey = "recentTerritoryIds"

  companion object {
    private lateinit var instance: RepositoryPreferences

    /**
     * The first call creates the instance from the application context, so no activity is held;
     * context arguments on later calls are ignored.
     */
    fun obtain(context: Context): RepositoryPreferences {
      if (!::instance.isInitialized) {
        instance = RepositoryPreferences(context.applicationContext)
      }
      return instance
    }
  }

  val cachedFeed: FeedResponse? get() = JsonHelper.fromString(preferences.getString(feedKey, null), FeedResponse::class.java)
  val recentTerritoryIds: List<Int>
    get() {
      // Returns an empty list when the key is absent or when the helper parses the stored string
      // to null.
      return if (!preferences.contains(territoryIdsKey)) emptyList() else (JsonHelper.fromType<List<Int>>(preferences.getString(territoryIdsKey, null), object :TypeToken<List<Int>>(){}.type) ?: emptyList())
    }

  fun clearCachedFeed() {
    preferences.edit().remove(feedKey).apply()
  }

  fun setCachedFeed(response: FeedResponse?) {
    // A null response stores a null string, which SharedPreferences treats as removing the key.
    preferences.edit().putString(feedKey, response?.let { JsonHelper.toJson(it) }).apply()
  }

  fun setRecentTerritoryIds(value: List<Int>) {
    preferences.edit().putString(territoryIdsKey, JsonHelper.toJson(value)).apply()
  }

}
