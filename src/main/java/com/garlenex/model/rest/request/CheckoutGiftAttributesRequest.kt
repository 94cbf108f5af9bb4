/*
 * Gift details for checkout; sendOn defaults to the time each instance is created.
 */
package com.garlenex.model.rest.request

import java.util.Calendar

data class CheckoutGiftAttributesRequest(
    var email: String? = null,
    var message: String? = null,
    var senderName: String? = null,
    var sendOn: Calendar = Calendar.getInstance()
)
