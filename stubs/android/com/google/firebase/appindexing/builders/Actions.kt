// Stand-in for local runs and tests, not the vendor's SDK: Firebase App Indexing action builders
// (see ../FirebaseUserActions.kt).
package com.google.firebase.appindexing.builders

import com.google.firebase.appindexing.Action

object Actions {
    @JvmStatic
    fun newView(name: String, url: String): Action = Action()
}
