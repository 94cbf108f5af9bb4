package com.garlenex.model.rest.bean

import com.garlenex.graphql.fragment.RushResult
import com.garlenex.util.DateUtil
import java.util.Date
import java.util.TimeZone

/**
 * represents an entire Rush event (super event)
 */
data class Rush(val id: Int = 0,
                val eventCardTitle: String = "",
                val eventCardBody: String = "",
                val eventCardInfo: String = "",
                val eventCardRushStarted: String = "",
                val learnMoreContent: String? = null,
                val active: Boolean = false,
                val timeZone: TimeZone = TimeZone.getDefault(),
                val startsAt: String? = null,
                val isUnlocked: Boolean = false,
                val subscribed: Boolean = false,
                val shows: List<Show> = listOf()) {
    /**
     * Parsed once when the object is built. A null startsAt leaves this null, so the Rush never
     * counts down and never opens for purchase.
     */
    private val startDate: Date? =
        startsAt?.let {startsAt -> DateUtil.instance.isoDateTimeFormat().parse(startsAt) }

    /**
     * The index is passed to every Show. Shows are filled only when the result is an unlocked
     * rush; otherwise the list is empty and both countdown and purchase checks return false.
     */
    constructor(result: RushResult, index: Int) : this(result.id,
            result.content?.title ?: "",
            result.content?.body ?: "",
            result.content?.info ?: "",
            result.content?.rushStarted ?: "",
            result.learnMoreContent,
            result.active,
            TimeZone.getTimeZone(result.timezone),
            result.startsAt as? String,
            result.__typename == "UnlockedRush",
            result.subscribed,
            result.asUnlockedRush?.shows?.nodes?.mapNotNull {
                it?.fragments?.rushShowResult?.let { Show(it, index) }
            } ?: listOf())

    companion object {
        // if a Rush is within one hour of sale, display a countdown
        private const val COUNTDOWN_THRESHOLD_MILLIS: Long = 3600000
    }

    /**
     * returns true if this Rush should be in countdown mode.  We only
     * enter countdown mode when the Rush is prior to purchase mode AND is happening
     * soon (within the next hour).
     */
    fun isInCountdown(now: Date): Boolean {
        if (shows.isNotEmpty()) {
            millisecondsUntilOpen(now)?.let { millisecondsUntilOpen: Long ->
                if (millisecondsUntilOpen <= COUNTDOWN_THRESHOLD_MILLIS) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * is the current time after the Rush start time?
     */
    fun isOpenForPurchase(now: Date): Boolean {
        if (shows.isNotEmpty()) {
            startDate?.let {
                // Strictly before now: at the exact start instant this and the countdown both
                // return false.
                if (it < now) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * get the number of milliseconds until sales open (null if sales are open or there is no start time).
     */
    fun millisecondsUntilOpen(now: Date): Long? {
        val startDate: Date? = startDate
        if (startDate == null) {
            return null
        } else {
            val now = now.time
            val startTime = startDate.time
            // Equal times return null, the same as a start in the past.
            if (startTime > now) {
                return startTime - now
            } else {
                return null
            }
        }
    }

    /**
     * The same rule as isInCountdown, but returns the remaining milliseconds, or null.
     */
    fun millisecondsDuringCountdown(now: Date): Long? {
        millisecondsUntilOpen(now)?.let { millisecondsUntilOpen ->
            if (shows.isNotEmpty() && millisecondsUntilOpen <= COUNTDOWN_THRESHOLD_MILLIS) {
                return millisecondsUntilOpen
            }
        }

        return null
    }
}
