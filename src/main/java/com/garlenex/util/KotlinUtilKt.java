/*
 * Empty final class with no fields or methods.
 */
package com.garlenex.util;

public final class KotlinUtilKt {
}
