/*
 * Wraps a list of receipts embedded in a resource, empty by default.
 */
package com.garlenex.model.rest.response

import com.garlenex.model.rest.Embedded
import com.garlenex.model.rest.Resource
import com.garlenex.model.rest.bean.Receipt

@Resource
data class ReceiptResponse(
        @Embedded
        val receipts: List<Receipt> = mutableListOf())
