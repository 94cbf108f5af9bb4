/*
 * Mutable state of a will-call name change: progress, outcome, new names, error.
 */
package com.garlenex.ui.detail.ticket

data class ChangeWillCallResult(
    var inProgress: Boolean = false,
    var success: Boolean = false,
    var newFirstName: String? = null,
    var newLastName: String? = null,
    var error: Throwable? = null
)
