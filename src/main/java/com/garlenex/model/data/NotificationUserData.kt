package com.garlenex.model.data

/*
**      Holds whether lifecycle and promotional notifications are enabled.
 */
data class NotificationUserData(var isLifecycleEnabled: Boolean = false, var isPromotionalEnabled: Boolean = false) {

    /**
     * False only when both kinds are disabled.
     */
    fun areNotificationsEnabled(): Boolean {
        return isLifecycleEnabled || isPromotionalEnabled
    }
}
