/*
 * Holds no members, and its private constructor prevents instantiation.
 */
package com.garlenex.helper;

public final class ButtonHelper {
  private ButtonHelper() {
  }
}
