// Stand-in for local runs and tests, not the vendor's SDK: Google Pay (Play services Wallet) as this
// app calls it. There is no Google Pay here, so a client is handed out and answers nothing.
package com.google.android.gms.wallet

import android.content.Context

object Wallet {
    @JvmStatic
    fun getPaymentsClient(context: Context, options: WalletOptions): PaymentsClient = PaymentsClient()

    class WalletOptions private constructor() {
        class Builder {
            fun setEnvironment(environment: Int): Builder = this

            fun build(): WalletOptions = WalletOptions()
        }
    }
}

class PaymentsClient internal constructor()

/** The amount of a Google Pay request (older checkout, BraintreeHelper.requestGooglePayment). */
class TransactionInfo private constructor(
    val totalPrice: String?,
    val totalPriceStatus: Int,
    val currencyCode: String?
) {
    class Builder internal constructor() {
        private var totalPrice: String? = null
        private var totalPriceStatus = 0
        private var currencyCode: String? = null

        fun setTotalPrice(totalPrice: String?): Builder = apply { this.totalPrice = totalPrice }

        fun setTotalPriceStatus(totalPriceStatus: Int): Builder = apply { this.totalPriceStatus = totalPriceStatus }

        fun setCurrencyCode(currencyCode: String?): Builder = apply { this.currencyCode = currencyCode }

        fun build(): TransactionInfo = TransactionInfo(totalPrice, totalPriceStatus, currencyCode)
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}

object WalletConstants {
    const val TOTAL_PRICE_STATUS_FINAL = 3
}
