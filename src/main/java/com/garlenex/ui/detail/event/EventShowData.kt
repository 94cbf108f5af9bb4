/*
 * Holds show-list state; only isSoldOut is required, defaults give an empty visible list with buy
 * button.
 */
package com.garlenex.ui.detail.event

import com.garlenex.model.rest.bean.ShowInfo

data class EventShowData(
    val isSoldOut: Boolean,
    val shows: List<ShowInfo> = emptyList(),
    val hasMore: Boolean = false,
    val showBuyButton: Boolean = true,
    val isVisible: Boolean = true
)
