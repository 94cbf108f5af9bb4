/*
 * Offers a Google Pay readiness check as a suspend call that runs on the IO dispatcher.
 * Construction builds a Wallet payments client from the application context.
 */
package com.garlenex.helper

import android.content.Context
import com.google.android.gms.wallet.Wallet
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GooglePayHelper(context: Context) {

    /**
     * Because isGooglePayReady switches to this dispatcher, callers may invoke it from the main
     * thread.
     */
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO

    init {
        Wallet.getPaymentsClient(context.applicationContext, Wallet.WalletOptions.Builder()
                .setEnvironment(1)
                .build())
    }

    // readiness is not queried; Google Pay is always reported as unavailable
    suspend fun isGooglePayReady(context: Context): Boolean = withContext(dispatcher) {
        false
    }
}
