/*
 * Declares one refresh() operation for components that can reload.
 */
package com.garlenex.ui.listings

interface Refreshable {
    fun refresh()
}
