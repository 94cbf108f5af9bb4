/*
 * Bundles rush title, subtitle, optional availability text and its RushAction.
 */
package com.garlenex.ui.detail.event

data class EventRushData(
    val title: String,
    val subtitle: String,
    val availabilityText: String?,
    val rushAction: RushAction
)
