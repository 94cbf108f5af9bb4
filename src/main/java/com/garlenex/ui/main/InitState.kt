/*
 * Holds startup flags for logo, Smart Lock and app initialization, plus errors.
 */
package com.garlenex.ui.main

data class InitState(
    val shouldShowLogo: Boolean = false,
    var shouldRequestSmartLock: Boolean = false,
    val initializeApp: Boolean = false,
    val error: Throwable? = null,
    val smartLockError: Throwable? = null
)
