/*
 * Mutable holder for what onboarding collects: chosen day indices, items to star and the
 * notification choice. equals and hashCode compare all three fields by value, so two forms with
 * equal sets and the same flag are equal.
 */
package com.garlenex.ui.onboarding

import com.garlenex.model.rest.Starrable

class OnboardingForm(
    val daysOfWeekPreferences: MutableSet<Int> = mutableSetOf(),
    val suggestionsToLike: MutableSet<Starrable> = mutableSetOf(),
    var areNotificationsEnabled: Boolean = false
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OnboardingForm) return false

        if (daysOfWeekPreferences != other.daysOfWeekPreferences) return false
        if (suggestionsToLike != other.suggestionsToLike) return false
        if (areNotificationsEnabled != other.areNotificationsEnabled) return false

        return true
    }

    override fun hashCode(): Int {
        var result = daysOfWeekPreferences.hashCode()
        result = 31 * result + suggestionsToLike.hashCode()
        // The flag adds 1 or 0, so two forms with the same sets differ in hash by exactly 1 when
        // only the notification choice differs.
        result = 31 * result + if (areNotificationsEnabled) 1 else 0
        return result
    }

    override fun toString(): String {
        return "OnboardingForm(daysOfWeekPreferences=$daysOfWeekPreferences, suggestionsToLike=$suggestionsToLike, areNotificationsEnabled=$areNotificationsEnabled)"
    }

}
