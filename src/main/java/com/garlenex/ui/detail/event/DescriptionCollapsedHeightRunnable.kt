/*
 * When run, sets the expandable's collapsed height to the description text's height, keeping the
 * previous value, or 0, when a view is null.
 */
package com.garlenex.ui.detail.event

class DescriptionCollapsedHeightRunnable(private val fragment: EventFragment) : Runnable {
    override fun run() {
        fragment.descriptionExpandable?.collapsedHeight =
            fragment.descriptionText?.height ?: fragment.descriptionExpandable?.collapsedHeight ?: 0
    }
}
