/*
 * Checked exception type with no message or state of its own.
 */
package com.garlenex.model.exception;

public final class NotLoggedInException extends Exception {
}
