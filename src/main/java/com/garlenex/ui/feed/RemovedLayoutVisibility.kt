/*
 * Holds two flags: whether a layout is visible and whether its undo button is visible.
 */
package com.garlenex.ui.feed

internal class RemovedLayoutVisibility(val isLayoutVisible: Boolean, val isUndoButtonVisible: Boolean)
