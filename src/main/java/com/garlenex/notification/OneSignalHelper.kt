/*
 * Wraps OneSignal calls: starting the SDK, tagging the device from a user account, removing those
 * tags, and recording outcomes. initialize registers the open handler. It then turns push off
 * unless a logged-in user has no stored choice or has notifications enabled. setSubscription
 * passes the inverse of its flag to disablePush, so true means push is on.
 */
package com.garlenex.notification

import android.content.Context
import com.garlenex.preferences
import com.garlenex.repository
import com.garlenex.model.rest.bean.User
import com.onesignal.OneSignal
import org.json.JSONObject

/**
 * Wrapper for OneSignal calls.
 */
object OneSignalHelper {
    /**
     * Three fixed slots. createTagsFromAccount fills indexes 0 to 2 and deleteTags removes each
     * one, so the array size and the loop bound must change together.
     */
    private val TAG_TERRITORY_IDS = arrayOf("territory_id_1", "territory_id_2", "territory_id_3")
    private val TAG_ADMIN = "is_admin"
    private val TAG_USER_ID = "user_id"
    private val TAG_HAS_SDK = "has_sdk"

    private fun tagMultiple(tags: Map<String, String>) {
        OneSignal.sendTags(JSONObject(tags as Map<*, *>?))
    }

    /**
     * With a user, sends all tags in one batch and links the device to the user id. With null,
     * sends only the SDK tag and unlinks the device, leaving any earlier user tags in place.
     */
    fun createTagsFromAccount(user: User?) {
        if (user != null) {
            val tags = mutableMapOf<String, String>()

            // Create territory tags
            for (x in 0..2) {
                // A missing territory becomes an empty string. For example, ids [7] give "7", "",
                // "".
                tags[TAG_TERRITORY_IDS[x]] =
                    user.territoryIds.getOrNull(x)?.toString().orEmpty()
            }

            // Create admin tag
            tags[TAG_ADMIN] = user.privileges.contains("admin").toString()

            // Create user id tag
            tags[TAG_USER_ID] = user.id.toString()

            // Create device tag
            tags[TAG_HAS_SDK] = "true"

            tagMultiple(tags)

            // Alias account with id
            OneSignal.setExternalUserId(user.id.toString())
        } else {
            // Set device tag
            OneSignal.sendTag(TAG_HAS_SDK, "true")

            OneSignal.removeExternalUserId()
        }
    }

    fun deleteTags() {
        // has_sdk is not in this list, so that tag stays on the device.
        OneSignal.deleteTags(
            listOf(
                TAG_TERRITORY_IDS[0],
                TAG_TERRITORY_IDS[1],
                TAG_TERRITORY_IDS[2],
                TAG_ADMIN,
                TAG_USER_ID
            )
        )
    }

    fun initialize(c: Context) {
        OneSignal.setLogLevel(
            OneSignal.LOG_LEVEL.NONE,
            OneSignal.LOG_LEVEL.NONE
        )

        OneSignal.initWithContext(c)

        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID")

        OneSignal.setNotificationOpenedHandler(GoldstarNotificationOpenedHandler())

        // Set the correct subscription status based on user notification preferences
        if (repository.isLoggedIn) {
            val userData =
                    preferences.getUserNotificationDataForUserId(repository.getUser()?.id ?: 0)

            // Keep the subscription unless the user has notifications turned off
            if (userData == null || userData.areNotificationsEnabled()) return
        }

        // Otherwise disable the subscription
        setSubscription(false)
    }

    fun sendAddToCartOutcome() {
        OneSignal.sendOutcome("Add to Cart")
    }

    fun sendPurchaseOutcome(value: Float) {
        OneSignal.sendOutcomeWithValue("Purchase", value)
    }

    fun setSubscription(subscribed: Boolean) {
        OneSignal.disablePush(!subscribed)
    }
}
