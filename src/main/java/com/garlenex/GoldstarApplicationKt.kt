/*
 * Lets any object reach the application's shared services through the static app reference, so
 * every property here fails if read before GoldstarApplication.onCreate has run.
 */
package com.garlenex

import com.garlenex.analytics.Analytics
import com.garlenex.repository.Repository
import com.garlenex.util.Preferences

val Any.app: GoldstarApplication
    get() = GoldstarApplication.app

val Any.analytics: Analytics
    get() = app.analytics

val Any.preferences: Preferences
    get() = app.preferences

val Any.repository: Repository
    get() = app.repository

fun Any.segmentAnalytics(): com.segment.analytics.kotlin.core.Analytics? = app.segmentAnalytics

/**
 * Keeps the text after the last dot and drops a trailing "Fragment", e.g. "a.b.EventListFragment"
 * gives "EventList"; text with no dot is kept whole.
 */
fun String.stripFragmentSuffix(): String {
    return split(".").last().removeSuffix("Fragment")
}
