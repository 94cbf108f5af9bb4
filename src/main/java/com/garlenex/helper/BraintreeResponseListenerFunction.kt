/*
 * Adapts a Kotlin lambda to Braintree's response listener, passing each response straight to it.
 */
package com.garlenex.helper

import com.braintreepayments.api.interfaces.BraintreeResponseListener

internal class BraintreeResponseListenerFunction<T>(private val function: (result: T) -> Unit) : BraintreeResponseListener<T> {
    override fun onResponse(responseObject: T) {
        function(responseObject)
    }
}
