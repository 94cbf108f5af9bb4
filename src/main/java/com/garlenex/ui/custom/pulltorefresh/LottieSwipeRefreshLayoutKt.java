/*
 * Empty final class with no fields or methods.
 */
package com.garlenex.ui.custom.pulltorefresh;

public final class LottieSwipeRefreshLayoutKt {
}
