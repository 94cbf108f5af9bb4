// Stand-in for local runs and tests, not the vendor's plugin: Segment's Firebase destination. It
// registers under the destination's key and hands events on unchanged; nothing reaches Firebase.
package com.segment.analytics.kotlin.destinations.firebase

import android.content.Context
import com.segment.analytics.kotlin.core.platform.DestinationPlugin

class FirebaseDestination(context: Context) : DestinationPlugin() {
    override val key: String = "Firebase"
}
