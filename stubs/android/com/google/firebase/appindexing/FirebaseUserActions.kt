// Stand-in for local runs and tests, not the vendor's SDK: Firebase App Indexing user actions.
// There is no index here: actions are accepted and the tasks succeed.
package com.google.firebase.appindexing

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseUserActions private constructor() {
    fun start(action: Action): Task<Void> = Tasks.forResult(null)

    fun end(action: Action): Task<Void> = Tasks.forResult(null)

    companion object {
        private val instance = FirebaseUserActions()

        @JvmStatic
        fun getInstance(context: Context): FirebaseUserActions = instance
    }
}

class Action internal constructor()
