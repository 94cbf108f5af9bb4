package com.garlenex.ui.detail.event

import android.view.View
import com.garlenex.ui.rush.RushFragment

class RushActionClickListener(
    private val data: EventRushData,
    private val fragment: EventFragment
) : View.OnClickListener {

    override fun onClick(v: View) {
        // The action comes from data fixed when the listener is built; it is not reread on click.
        when (data.rushAction) {
            RushAction.OPEN_SIGN_IN -> {
                fragment.openSignIn(requestCode = EventFragment.getRushRequestCode(fragment))
            }

            RushAction.TOGGLE_LET_ME_KNOW -> {
                EventFragment.viewModelOf(fragment).toggleLetMeKnow()
            }

            // Both actions open the same screen. A missing event gives id 0 and a null selfLink.
            // Other actions do nothing.
            RushAction.OPEN_RUSH,
            RushAction.UNLOCK_RUSH -> {
                RushFragment.newInstance(
                    EventFragment.viewModelOf(fragment).event.value?.id ?: 0,
                    EventFragment.viewModelOf(fragment).event.value?.selfLink
                ).showIfAbsent(fragment.parentFragmentManager)
            }

            else -> {}
        }
    }
}
