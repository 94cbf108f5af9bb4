/*
 * Result of an APK status check: availability and branch text, or an error.
 */
package com.garlenex.helper

class LocalUpdateResponse(
        private val available: Boolean,
        private val gitBranch: String?,
        private val error: String? = null) {
    constructor(error: String?) : this(false, null, error)
}
