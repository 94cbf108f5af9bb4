/*
 * A checked exception type carrying no message, cause or data.
 */
package com.garlenex.helper;

public final class NoPlayServicesException extends Exception {
}
