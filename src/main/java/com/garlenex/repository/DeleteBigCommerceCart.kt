package com.garlenex.repository

/**
 * Returns null without any call when bigCommerceApi is null.
 */
internal suspend fun Repository.deleteBigCommerceCart(): Unit? = this.bigCommerceApi?.deleteCart()
