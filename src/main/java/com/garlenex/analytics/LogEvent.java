/*
 * Names the two analytics events the app can log: login and logout.
 */
package com.garlenex.analytics;

public enum LogEvent {
    LOGIN,
    LOGOUT
}
