package com.garlenex.ui.custom

import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * A [StaggeredGridLayoutManager] without predictive item animations, which lets a staggered list
 * take item changes while it scrolls without RecyclerView's inconsistency crash.
 */
class FixedStaggeredGridLayoutManager(spanCount: Int, orientation: Int) :
    StaggeredGridLayoutManager(spanCount, orientation) {

    override fun supportsPredictiveItemAnimations() = false
}
