// Stand-in for local runs and tests, not the vendor's SDK: Firebase App Indexing's on-device index
// of the app's content. It keeps the items it is given (by url) in memory; nothing leaves the
// device, and the tasks succeed once the index holds the change.
package com.google.firebase.appindexing

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseAppIndex private constructor() {
    internal val indexed = LinkedHashMap<String, Indexable>()

    /** Adds the items, replacing any already indexed under the same url. */
    fun update(vararg indexables: Indexable): Task<Void> {
        synchronized(indexed) { indexables.forEach { indexed[it.url] = it } }
        return Tasks.forResult(null)
    }

    /** Removes every item of the app from the index. */
    fun removeAll(): Task<Void> {
        synchronized(indexed) { indexed.clear() }
        return Tasks.forResult(null)
    }

    companion object {
        /** The broadcast Google Play services sends when the app should (re)index its content. */
        const val ACTION_UPDATE_INDEX = "com.google.firebase.appindexing.UPDATE_INDEX"

        private val instance = FirebaseAppIndex()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAppIndex = instance
    }
}

/** An item of the index: its name and the url that opens it. */
class Indexable internal constructor(val name: String, val url: String)
