package com.garlenex.ui.detail.event

import android.view.View
import com.garlenex.ui.rush.RushLearnMoreFragment

class RushLearnMoreClickListener(private val fragment: EventFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // With no loaded event, the dialog receives id 0.
        RushLearnMoreFragment.newInstance(EventFragment.viewModelOf(fragment).event.value?.id ?: 0)
            .showDialog(fragment.parentFragmentManager)
    }
}
