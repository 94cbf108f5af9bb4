/*
 * Carries full-price visibility plus optional full-price and value-tag display texts.
 */
package com.garlenex.ui.detail.event

data class EventFullPriceData(
    val isVisible: Boolean,
    val fullPriceText: String? = null,
    val valueTagText: String? = null
)
