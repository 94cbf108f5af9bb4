package com.garlenex.ui.gifts

import androidx.annotation.LayoutRes
import androidx.fragment.app.viewModels
import com.garlenex.analytics
import com.garlenex.repository
import com.garlenex.ui.fragment.GoldstarBaseFragment

/**
 * One step of the gift certificate purchase, hosted by [GiftsParentFragment]. Every step shares
 * the parent's GiftsViewModel and names itself in the parent's toolbar while it is shown.
 */
abstract class GiftsChildFragment(@LayoutRes layoutRes: Int) : GoldstarBaseFragment(layoutRes) {

    abstract val title: String

    val viewModel: GiftsViewModel by viewModels(ownerProducer = { requireParentFragment() }) {
        GiftsViewModelFactory(repository, analytics)
    }

    val giftsParent: GiftsParentFragment
        get() = requireParentFragment() as GiftsParentFragment

    override fun onResume() {
        super.onResume()
        giftsParent.toolbar?.title = title
    }
}
