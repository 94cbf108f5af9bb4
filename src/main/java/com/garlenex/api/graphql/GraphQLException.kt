/*
 * Checked exception that always carries a message and an underlying cause.
 */
package com.garlenex.api.graphql

class GraphQLException(message: String?, cause: Throwable) : Exception(message, cause) {
}
