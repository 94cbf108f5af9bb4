/*
 * Holds a section's header text, its section type and an optional item type.
 */
package com.garlenex.ui.listings

data class ContentInfo(val header: String, val sectionType: String, val itemType: String?)
