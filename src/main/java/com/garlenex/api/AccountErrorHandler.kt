/*
 * Turns a 403 response into UserUnauthorizedException; any other status code yields null.
 */
package com.garlenex.api

import com.garlenex.model.exception.UserUnauthorizedException

val AccountErrorHandler = { response: ApiResponse, errorMessage: String ->
    if (response.code == 403) UserUnauthorizedException() else null
}
