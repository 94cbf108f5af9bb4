/*
 * Holds one row's left and right texts, either may be null, and whether each side is drawn bold.
 */
package com.garlenex.ui.checkout

data class BottomSheetLineItem(
        val leftText: String?,
        val rightText: String?,
        val boldLeftText: Boolean = false,
        val boldRightText: Boolean = false
)
