/*
 * Wraps the vouchers of one order for the REST model; createMockOrder returns a fixed
 * single-voucher sample.
 */
package com.garlenex.model.rest.bean

import com.garlenex.model.rest.Embedded
import com.garlenex.model.rest.Resource

@Resource
data class Order (
    @Embedded var vouchers: List<Voucher>? = null
) {
    companion object {
        fun createMockOrder() : Order {
            // The voucher has a fixed barcode image URL and default procurement data.
            return Order(vouchers = listOf(
                    Voucher(offerName = "\$50 Charitable Donation",
                    deliverable = Deliverable("https://vouchers.example/images/barcodes/0fb5b5d6c430eed2b3f17d2c5a0192c9bfc926b4.png"),
                            procurementData = ProcurementData())
                    )
            )
        }
    }
}
