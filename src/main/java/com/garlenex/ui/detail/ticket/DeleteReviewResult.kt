/*
 * Mutable outcome of deleting a review: a success flag or the error.
 */
package com.garlenex.ui.detail.ticket

data class DeleteReviewResult(
    var success: Boolean = false,
    var error: Throwable? = null
)
