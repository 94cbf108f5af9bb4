// Stand-in for local runs and tests, not the vendor's SDK: Firebase App Indexing item builders
// (see ../FirebaseAppIndex.kt).
package com.google.firebase.appindexing.builders

import com.google.firebase.appindexing.Indexable

object Indexables {
    /** An item with just a name and the url that opens it. */
    @JvmStatic
    fun newSimple(name: String, url: String): Indexable = Indexable(name, url)
}
