/*
 * Turns a 409 response into ExpiredHoldException carrying the error text; otherwise returns null.
 */
package com.garlenex.api

import com.garlenex.model.exception.ExpiredHoldException

val CheckoutErrorHandler = { response: ApiResponse, error: String ->
    if (response.code == 409) ExpiredHoldException(error) else null
}
