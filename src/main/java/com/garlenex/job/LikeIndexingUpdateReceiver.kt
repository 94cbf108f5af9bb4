/*
 * Receives app-indexing update broadcasts and queues LikeIndexingUpdateService only when
 * FirebaseHelper.AppIndexing.shouldIndex accepts the intent.
 */
package com.garlenex.job

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.garlenex.helper.FirebaseHelper

class LikeIndexingUpdateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        if (FirebaseHelper.AppIndexing.shouldIndex(intent)) {
            LikeIndexingUpdateService.enqueue(context)
        }
    }
}
