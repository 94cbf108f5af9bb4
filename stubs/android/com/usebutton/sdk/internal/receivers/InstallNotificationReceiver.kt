// Stand-in for local runs and tests, not the vendor's SDK: Button's install-referrer receiver (see
// ../../Button.kt). There is no attribution service here, so the broadcast is ignored.
package com.usebutton.sdk.internal.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class InstallNotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {}
}
