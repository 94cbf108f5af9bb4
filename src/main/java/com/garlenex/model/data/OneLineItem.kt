package com.garlenex.model.data

/**
 * Represents an item with an image and a single text
 */
data class OneLineItem(
    private var imageDrawableRes: Int = 0,
    private var text: String? = null
)
