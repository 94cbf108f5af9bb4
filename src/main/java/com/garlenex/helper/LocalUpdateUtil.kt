/*
 * Holds the mutable server base URL that ApkStatusFetcher requests db.json from.
 */
package com.garlenex.helper

object LocalUpdateUtil {
    internal var serverUrl = "http://203.0.113.10:8000"
}
