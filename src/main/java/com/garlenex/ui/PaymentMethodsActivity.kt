/*
 * Shows the payment methods screen: the toolbar becomes the action bar with an up arrow, and on a
 * fresh start a PaymentMethodsFragment is added to the container. Builder makes the launching
 * Intent, and enableExtra sets the boolean extra that onCreate passes to the fragment.
 */
package com.garlenex.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.garlenex.R
import com.garlenex.ui.paymentmethods.PaymentMethodsFragment

class PaymentMethodsActivity : GoldstarBaseActivity(R.layout.activity_payment_methods) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(getToolbar())
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The extra defaults to false when the Intent from Builder had no enableExtra call.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.container, PaymentMethodsFragment.newInstance(from = intent.getBooleanExtra(PaymentMethodsFragment.fromRedVelvetArg, false)))
                    .commit()
        }
    }

    /**
     * A null lookup is cached but retried on each call.
     */
    private fun findCachedViewById(i: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![i]
        if (view == null) {
            view = findViewById(i)
            viewCache!![i] = view
        }
        return view
    }

    class Builder(context: Context) {
        private val intent = Intent(context, PaymentMethodsActivity::class.java)

        fun enableExtra() = this.also {
            intent.putExtra(PaymentMethodsFragment.fromRedVelvetArg, true)
        }

        fun build() = intent
    }

    private var viewCache: HashMap<Int, View?>? = null
}
