// Stand-in for local runs and tests, not the vendor's SDK: the Android entry point of Segment's
// analytics-kotlin. It builds the served core Analytics, which does the work; nothing is uploaded to
// Segment from here (its own destination is not added).
package com.segment.analytics.kotlin.android

import android.content.Context
import com.segment.analytics.kotlin.core.Analytics
import com.segment.analytics.kotlin.core.Configuration

fun Analytics(writeKey: String, context: Context, configs: Configuration.() -> Unit): Analytics =
    Analytics(Configuration(writeKey, context.applicationContext).apply {
        autoAddSegmentDestination = false
        configs()
    })
