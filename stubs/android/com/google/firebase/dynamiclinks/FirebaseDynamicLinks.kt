// Stand-in for local runs and tests, not the vendor's SDK: Firebase Dynamic Links as this app calls
// it. An intent carries a link only when it holds the DYNAMIC_LINK_DATA extra: the link is then the
// intent's data, and the extra, when it is a Bundle, gives the extensions.
package com.google.firebase.dynamiclinks

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseDynamicLinks internal constructor() {

    fun getDynamicLink(intent: Intent?): Task<PendingDynamicLinkData> =
        Tasks.forResult(intent?.takeIf { it.hasExtra(EXTRA_DYNAMIC_LINK_DATA) }?.let {
            PendingDynamicLinkData(it.data, it.getBundleExtra(EXTRA_DYNAMIC_LINK_DATA) ?: Bundle())
        })

    private companion object {
        const val EXTRA_DYNAMIC_LINK_DATA = "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA"
    }
}

class PendingDynamicLinkData(val link: Uri?, val extensions: Bundle)
