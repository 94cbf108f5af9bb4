/*
 * Carries one Braintree token string, which is null by default.
 */
package com.garlenex.model.rest.bean

data class BraintreeToken( val token: String? = null )
