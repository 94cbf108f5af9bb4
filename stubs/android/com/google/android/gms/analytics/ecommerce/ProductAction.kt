// Stand-in for local runs and tests, not the vendor's SDK: Google Analytics' e-commerce action (see
// ../GoogleAnalytics.kt: hits are dropped, so the values are not kept).
package com.google.android.gms.analytics.ecommerce

class ProductAction(action: String) {
    fun setTransactionId(transactionId: String): ProductAction = this

    fun setTransactionAffiliation(affiliation: String?): ProductAction = this

    fun setTransactionRevenue(revenue: Double): ProductAction = this

    fun setTransactionTax(tax: Double): ProductAction = this

    fun setTransactionShipping(shipping: Double): ProductAction = this

    companion object {
        const val ACTION_PURCHASE = "purchase"
    }
}
