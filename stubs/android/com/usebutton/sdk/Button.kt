// Stand-in for local runs and tests, not the vendor's SDK: the Button affiliate SDK as this app calls
// it. There is no Button service here: no action is ever offered and the drop-in buttons stay hidden.
package com.usebutton.sdk

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.usebutton.sdk.action.Action
import com.usebutton.sdk.action.ActionListener
import com.usebutton.sdk.action.ActionRequest
import com.usebutton.sdk.context.Location

object Button {
    @JvmStatic
    fun configure(context: Context, applicationId: String) {}

    @JvmStatic
    fun actions(): ButtonActions = ButtonActions()
}

class ButtonActions internal constructor() {
    /** Answers at once with neither an action nor an error. */
    fun fetch(request: ActionRequest, listener: ActionListener) {
        listener.onComplete(null, null)
    }
}

class DropinButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    fun prepareWithAction(action: Action) {}
}

class ButtonDropin @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /** Reports at once that the button will not display. */
    fun prepareForDisplay(context: ButtonContext, listener: Listener) {
        listener.onPrepared(false)
    }

    interface Listener {
        fun onPrepared(willDisplay: Boolean)

        fun onClick(button: ButtonDropin?)
    }
}

class ButtonContext private constructor() {
    fun setUserLocation(location: Location) {}

    companion object {
        @JvmStatic
        fun withSubjectLocation(location: Location): ButtonContext = ButtonContext()
    }
}
