/*
 * Turns throwables into alert content: parsed ErrorResponse objects, raw JSON, plain message
 * strings, or title-and-message Error values. These usually come from a JSON error body held in
 * some message along the cause chain. Walks down a cause chain stop after at most ten steps. Parse
 * failures are logged and end in null or in a plain-text Error rather than being rethrown.
 */
package com.garlenex.util

import com.braintreepayments.api.exceptions.ErrorWithResponse
import com.garlenex.R
import com.garlenex.app
import com.garlenex.model.helper.JsonHelper
import com.garlenex.model.rest.response.ErrorResponse
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object AlertUtil {
    /**
     * Follows the cause chain to its end, at most 10 levels deep.
     */
    private fun getRootCause(de: Throwable?): Throwable? {
        // A null input returns null at once. Otherwise the loop stops at the first throwable with
        // no cause or after ten hops; for a chain A to B to C the result is C.
        var cause: Throwable? = de ?: return null
        var i = 0
        while (cause?.cause != null && i < 10) {
            cause = cause.cause
            i++
        }
        return cause
    }

    /**
     * Parse out any error objects as best we can.
     */
    private fun toError(jo: JSONObject) : Error {
        // A string name becomes the title and is removed from the object, so the key loop below
        // does not repeat it in the message.
        val title = if (jo.has("name") && jo["name"] is String) {
            jo.getString("name").apply { jo.remove("name") }
        } else {
            null
        }

        val keys: Iterator<*> = jo.keys()

        var message = ""
        while (keys.hasNext()) {
            val k = keys.next() as String 
            // The key prefix is left off for the container keys and when the object holds a single
            // key. So {"email":["taken"],"base":["x"]} gives an "email: taken" block and an "x"
            // block separated by a blank line.
            if (k != "error" && k != "errors" && k != "base" && k != "name" && jo.length() > 1) {
                message += "$k: "
            }

            // Values of other types, such as numbers or booleans, add no text but still get the
            // separator below.
            val v: Any = jo[k]
            when {
                v is JSONArray -> {
                    for (i in 0 until v.length()) {
                        val x = v.optString(i)
                        if (x != null) {
                            message += "$x"
                            if (i != v.length() - 1) {
                                message += "\n"
                            }
                        }
                    }
                }
                v is String -> {
                    message += "$v"
                }
                v is JSONObject -> {
                    // Nested objects recurse, and the resulting Error is inserted through its
                    // string form.
                    message += "${toError(v)}"
                }
            }

            message += "\n\n"
        }

        // trim drops the trailing blank-line separator left by the last key.
        return Error(title, message.trim())
    }

    /**
     * Parse any error messages I can to find one.
     */
    fun toErrorResponse(t: Throwable?) : ErrorResponse? {
        return try {
            // Only the root cause's message is tried. Any exception, including one from
            // JsonHelper, is logged and yields null.
            val message = getRootCause(t)?.message
            JsonHelper.fromString(message, ErrorResponse::class.java)
        } catch (pe: Exception) {
            this.logError("Error converting error message to an ErrorResponse", t = pe)
            null
        }
    }

    /**
     * Find the real cause of this issue.
     */
    fun extractErrorMessage(t: Throwable?) : String? {
        var cause = t
        var isJson = false
        var failsafe = 0
        try {
            // Walks down from t until a message parses as a JSONObject, stopping at a throwable
            // with no cause or after ten steps. The last throwable reached supplies the message
            // even if it is not JSON, so a t with no cause always returns t's own message.
            while (!isJson && cause?.cause != null && failsafe < 10) {
                try {
                    JSONObject(cause.message)
                    isJson = true
                } catch (pe: Exception) {
                    cause = cause.cause
                    failsafe++
                }
            }

            return cause?.message
        } catch (e: Exception) {
            this.logError("Error converting error to json", t = e)
            return null
        }
    }

    /**
     * Convert whatever into a friendly error alert.
     */
    fun toAlertError(throwable: Throwable?) : Error? {
        // Null or blank messages give null. Unlike the other helpers, only the top throwable's
        // message is parsed here.
        if (throwable?.message.isNotNullOrBlank()) {
            val error = throwable?.let { t ->
                try {
                    toError(JSONObject(t.message))
                } catch (pe: JSONException) {
                    this.logError("Error parsing JSON", t = pe)
                    Error(message = t.message)
                }
            }

            // A message containing "Unexpected status line" is replaced by the localized
            // connection error text.
            val networkIssue = error?.message?.contains("Unexpected status line") ?: false
            return if (networkIssue) {
                Error(message = app.getString(R.string.connection_error))
            } else {
                error
            }
        }

        return null
    }

    /**
     * Extract relevant json from exception.
     */
    fun extractErrorJson(throwable: Throwable?) : JSONObject? {
        // An ErrorWithResponse carries its body in errorResponse. If that is not valid JSON, the
        // code logs it and falls through to the root cause's message.
        if (throwable is ErrorWithResponse) {
            try {
                return JSONObject(throwable.errorResponse)
            } catch (pe: JSONException) {
                this.logError("Error parsing JSON", t = pe)
            }
        }
        val m = getRootCause(throwable)?.message
        return try {
            if (m != null) {
                JSONObject(m)
            } else {
                null
            }
        } catch (pe: JSONException) {
            this.logError("Error parsing JSON", t = pe)
            null
        }
    }
}
