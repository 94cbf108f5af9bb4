/*
 * Plain Exception subclass that carries a message and adds no fields.
 */
package com.garlenex.model.exception

class NoNotificationPreferencesException(message: String) : Exception(message)
