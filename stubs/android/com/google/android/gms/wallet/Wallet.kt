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
