/*
 * Immutable snapshot of the picker's rows and any load error.
 */
package com.garlenex.ui.listings.search

data class TerritoryPickerState(
    val territories: List<TerritoryItem> = listOf(),
    val error: Throwable? = null
)
