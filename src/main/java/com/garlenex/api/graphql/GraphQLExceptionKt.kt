/*
 * Wraps any throwable in a GraphQLException that keeps it as the cause and may prefix its message.
 */
package com.garlenex.api.graphql

fun Throwable.wrap(prefix: String? = message): GraphQLException {
    // The default prefix equals the message, so the message stays unchanged. Prefix "load" with
    // message "timeout" gives "load: timeout".
    val wrappedMsg = if (prefix != message) {
        "$prefix: $message"
    } else message

    return GraphQLException(wrappedMsg, this)
}
