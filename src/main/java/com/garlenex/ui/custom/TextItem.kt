/*
 * Holds the text, bold flag, size and color for a left and a right label, with sizes defaulting to
 * 16.
 */
package com.garlenex.ui.custom

internal data class TextItem(
    val leftText: String?,
    val rightText: String?,
    val boldLeftText: Boolean = false,
    val boldRightText: Boolean = false,
    val leftTextSize: Float = 16f,
    val rightTextSize: Float = 16f,
    val leftTextColor: Int,
    val rightTextColor: Int
)
