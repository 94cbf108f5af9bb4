/*
 * Groups cart lines under digitalItems, which starts as an empty list rather than null.
 */
package com.garlenex.api.bigcommerce

data class LineItemObject(val digitalItems: List<CartLineItem> = emptyList())
