package com.garlenex.helper

import kotlin.jvm.internal.Ref

// Passes the status collected by the fetcher on to the caller
internal class ApkStatusDeliverer(
        private val callback: (LocalUpdateResponse?) -> Unit,
        private val result: Ref.ObjectRef<LocalUpdateResponse?>) : () -> Unit {
    /**
     * Passes result.element on as it stands, which is null if the fetcher never set it.
     */
    override operator fun invoke() {
        callback(result.element)
    }
}
