// Stand-in for local runs and tests, not the vendor's SDK: the secure-entry clock. There is no time
// server here, so syncing keeps the device clock as it is.
package com.ticketmaster.presence.time

import android.content.Context

class SecureEntryClock private constructor() {
    fun syncTime() {}

    companion object {
        private val instance = SecureEntryClock()

        @JvmStatic
        fun getInstance(context: Context): SecureEntryClock = instance
    }
}
