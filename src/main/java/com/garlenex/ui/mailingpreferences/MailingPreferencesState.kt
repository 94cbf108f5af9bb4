/*
 * Holds the mailing preferences data: mailing lists, notification flags, a registration flag and
 * any load error.
 */
package com.garlenex.ui.mailingpreferences

import com.garlenex.model.rest.bean.MailingList

data class MailingPreferencesState(
    var emailSubscriptions: List<MailingList> = emptyList(),
    var lifecycleNotificationsEnabled: Boolean = false,
    var promotionalNotificationsEnabled: Boolean = false,
    var userNotYetRegisteredForNotifications: Boolean = false,
    val error: Throwable? = null
)
