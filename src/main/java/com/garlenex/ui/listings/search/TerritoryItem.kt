/*
 * Row model for TerritoryAdapter; a non-null header makes the row a section header.
 */
package com.garlenex.ui.listings.search

import com.garlenex.model.rest.bean.Territory

data class TerritoryItem(val territory: Territory? = null, val header: String? = null)
