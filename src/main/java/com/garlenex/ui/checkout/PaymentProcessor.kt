package com.garlenex.ui.checkout

/**
 * The payment gateway that takes the current user's cards. UNKNOWN until the user's gateway is
 * known.
 */
enum class PaymentProcessor {
    STRIPE,
    BRAINTREE,
    UNKNOWN
}
