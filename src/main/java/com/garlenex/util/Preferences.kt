/*
 * Wraps the app's default SharedPreferences behind typed getters and setters for session data,
 * display settings, tracked flags and per-user notification choices. One instance is shared
 * through getInstance. Its constructor runs one-time resets, each guarded by a stored marker,
 * before any value is read. Writes use apply, so a new value is visible in memory at once while
 * the disk write happens asynchronously. Notification choices are kept as one JSON map from user
 * id to NotificationUserData under a single key, so every update rewrites the whole map.
 */
package com.garlenex.util

import android.content.Context
import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import com.garlenex.model.data.NotificationUserData
import com.garlenex.model.helper.JsonHelper
import com.google.gson.reflect.TypeToken

open class Preferences protected constructor(context: Context) {

    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    private val deviceTokenKey = "device_token"
    private val userDataKey = "user_data"

    private val magicLinkRedirectKey = "magicLinkRedirect"
    private val sawUserlessOnboardingKey = "sawUserlessOnboarding"
    private val darkModeKey = "darkMode"
    private val userSawRewardsCardKey = "userSawRewardsCard"
    private val flagResetKey = "flagReset"
    private val trackInstallKey = "trackinstall"
    private val newNotificationPrefsSetKey = "newNotificationPrefsSet"
    private val rcShowRewardsPromoCardKey = "rcShowRewardsPromoCard"
    private val rcShowTwoferKey = "rcShowTwofer"
    private val rcEventShowtimesKey = "rcEventShowtimes"
    private val rcPremiumInCheckoutKey = "rcPremiumInCheckout"

    /**
     * Each reset runs only while its marker is unset. The same write stores the marker, which
     * keeps the reset from repeating on later launches.
     */
    init {
        // Clear stored user notification data once
        val newNotificationPrefsSet = prefs.getBoolean(newNotificationPrefsSetKey, false)
        if (!newNotificationPrefsSet) {
            prefs.edit()
                .remove(userDataKey)
                .putBoolean(newNotificationPrefsSetKey, true)
                .apply()
        }

        // Reset the rewards card flag once
        if (!getFlagReset()) {
            // The marker and the cleared rewards flag go out as two separate asynchronous writes.
            setFlagReset(true)
            setUserSawRewardsCard(false)
        }
    }

    private fun getFlagReset(): Boolean = prefs.getBoolean(flagResetKey, false)

    private fun setFlagReset(value: Boolean) {
        prefs.edit {
            putBoolean(flagResetKey, value)
        }
    }

    /**
     * Defaults to battery-based night mode until setDarkMode stores another value.
     */
    fun getDarkMode(): Int = prefs.getInt(darkModeKey, AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY)

    fun getMagicLinkRedirect(): String? = prefs.getString(magicLinkRedirectKey, null)

    fun getRcEventShowtimes(): Long = prefs.getLong(rcEventShowtimesKey, -2L)

    fun getRcPremiumInCheckout(): Boolean = prefs.getBoolean(rcPremiumInCheckoutKey, false)

    fun getRcShowRewardsPromoCard(): Boolean {
        // The stored value is read but not used; always off
        prefs.getBoolean(rcShowRewardsPromoCardKey, false)
        return false
    }

    fun getRcShowTwofer(): Boolean {
        // The stored value is read but not used; always off
        prefs.getBoolean(rcShowTwoferKey, false)
        return false
    }

    fun getTrackInstall(): Boolean = prefs.getBoolean(trackInstallKey, false)

    /**
     * Ids of zero or below return null without reading storage. A map that comes back null counts
     * as empty, so the result is null unless this user was saved before.
     */
    fun getUserNotificationDataForUserId(userId: Int): NotificationUserData? {
        if (userId > 0) {
            val prefsData: String? = prefs.getString(userDataKey, null)

            val type = object : TypeToken<Map<Int, NotificationUserData>>() {}.type

            val map = (JsonHelper.fromType<Map<Int, NotificationUserData>>(prefsData, type)
                ?: emptyMap())

            return map[userId]
        }

        return null
    }

    /**
     * Drops the redirect, device token and rewards-card flag. Dark mode, onboarding, install
     * tracking and notification data stay.
     */
    fun clearSessionPrefs() {
        prefs.edit()
            .remove(magicLinkRedirectKey)
            .remove(deviceTokenKey)
            .remove(userSawRewardsCardKey)
            .apply()
    }

    /**
     * Skips both the write and the mode switch when the value is unchanged. Otherwise it stores
     * the mode and applies it app-wide at once.
     */
    fun setDarkMode(value: Int) {
        if (value != getDarkMode()) {
            prefs.edit {
                putInt(darkModeKey, value)
            }
            AppCompatDelegate.setDefaultNightMode(value)
        }
    }

    /**
     * With SharedPreferences, putting a null string has the same effect as removing the key.
     */
    fun setMagicLinkRedirect(value: String?) {
        prefs.edit()
            .putString(magicLinkRedirectKey, value)
            .apply()
    }

    fun setRcEventShowtimes(value: Long) {
        prefs.edit {
            putLong(rcEventShowtimesKey, value)
        }
    }

    fun setRcPremiumInCheckout(value: Boolean) {
        prefs.edit {
            putBoolean(rcPremiumInCheckoutKey, value)
        }
    }

    fun setRcShowRewardsPromoCard(value: Boolean) {
        prefs.edit {
            putBoolean(rcShowRewardsPromoCardKey, value)
        }
    }

    fun setRcShowTwofer(value: Boolean) {
        prefs.edit {
            putBoolean(rcShowTwoferKey, value)
        }
    }

    fun setSawUserlessOnboarding(value: Boolean) {
        prefs.edit()
            .putBoolean(sawUserlessOnboardingKey, value)
            .apply()
    }

    fun setTrackInstall(value: Boolean) {
        prefs.edit()
            .putBoolean(trackInstallKey, value)
            .apply()
    }

    fun setUserNotificationData(userId: Int, isLifecycleEnabled: Boolean, isPromotionalEnabled: Boolean) {
        if (userId > 0) {
            val prefsData: String? = prefs.getString(userDataKey, null)

            val type = object : TypeToken<Map<Int, NotificationUserData>>() {}.type

            // Copied into a mutable map so one entry can be replaced. Example: stored {5: …} plus
            // userId 7 writes back entries for both 5 and 7.
            val map = (JsonHelper.fromType<Map<Int, NotificationUserData>>(prefsData, type)?.toMutableMap()
                ?: mutableMapOf())

            map[userId] = NotificationUserData(
                isLifecycleEnabled,
                isPromotionalEnabled
            )

            prefs.edit()
                .putString(
                    userDataKey,
                    JsonHelper.toJson(map)
                )
                .apply()
        }
    }

    fun setUserSawRewardsCard(value: Boolean) {
        prefs.edit {
            putBoolean(userSawRewardsCardKey, value)
        }
    }

    companion object {

        /**
         * Built lazily from the application context, so the shared instance never keeps an
         * Activity.
         */
        private lateinit var instance: Preferences

        fun getInstance(context: Context): Preferences {
            if (!::instance.isInitialized) {
                instance = Preferences(context.applicationContext)
            }
            return instance
        }
    }
}
