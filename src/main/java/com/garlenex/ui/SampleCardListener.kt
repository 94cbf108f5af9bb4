/*
 * Dialog click handler that fills the activity's form with fixed sample card data picked by the
 * item index; every item uses the same expiration, names and postal code.
 */
package com.garlenex.ui

import android.content.DialogInterface

class SampleCardListener(private val activity: CreditCardActivity): DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        val creditCardNumber: String
        var cvv = "123"
        // Items 3 and 7 use a four-digit CVV, item 8 also turns off saving for next time, and any
        // other index leaves the number empty.
        when (which) {
            0 -> creditCardNumber = "4111111111111111"
            1 -> creditCardNumber = "5555555555554444"
            2 -> creditCardNumber = "6011111111111117"
            3 -> {
                creditCardNumber = "378282246310005"
                cvv = "1234"
            }
            4 -> creditCardNumber = "4000111111111115"
            5 -> creditCardNumber = "5105105105105100"
            6 -> creditCardNumber = "6011000990139424"
            7 -> {
                creditCardNumber = "378734493671000"
                cvv = "1234"
            }
            8 -> {
                creditCardNumber = "4111111111111111" //VISA
                activity.nextTimeSwitch?.isChecked = false
            }
            else -> creditCardNumber = ""
        }
        activity.cardNumber?.setText(creditCardNumber)
        activity.expiration?.setText("01/23")
        activity.cvv?.setText(cvv)
        activity.firstName?.setText("Mr.")
        activity.lastName?.setText("Credit Man")
        activity.zipcode?.setText("97209")
    }

}
