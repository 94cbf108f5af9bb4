/*
 * Each adapter draws an empty row when its own field here is null.
 */
package com.garlenex.ui.mytickets

import com.garlenex.model.rest.bean.Hold
import com.garlenex.model.rest.bean.Purchase

data class TicketItem(
    val purchase: Purchase? = null,
    val hold: Hold? = null
)
