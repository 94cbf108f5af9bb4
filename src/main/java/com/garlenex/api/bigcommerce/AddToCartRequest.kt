/*
 * Wraps the list of line items to add into one request object.
 */
package com.garlenex.api.bigcommerce

data class AddToCartRequest(val lineItems: List<AddToCartRequestLineItem>)
