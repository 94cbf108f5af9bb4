// Stand-in for local runs and tests, not the vendor's SDK: Button action requests (see
// ../Button.kt: no action is ever offered).
package com.usebutton.sdk.action

import com.usebutton.sdk.context.Location

class ActionQuery private constructor() {
    fun setUserLocation(location: Location) {}

    companion object {
        @JvmStatic
        fun withSubjectLocation(location: Location): ActionQuery = ActionQuery()
    }
}

class ActionRequest(actionId: String, query: ActionQuery)

class Action private constructor()

fun interface ActionListener {
    fun onComplete(action: Action?, error: Throwable?)
}
