/*
 * Card step of the gift purchase. Each of the four fields starts from the shared view model's
 * stored value and writes every change back through its setter. The view model's formValid decides
 * whether Buy is enabled, and Buy starts performCheckout.
 */
package com.garlenex.ui.gifts

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.core.widget.doOnTextChanged
import com.garlenex.R
import com.garlenex.util.applyBottomInsets
import com.garlenex.util.hideKeyboardThen
import com.garlenex.util.setOnDoneAction
import com.google.android.material.textfield.TextInputEditText

/**
 * The card that pays for the gift certificates. Buy is enabled once every field is filled in;
 * the order number or the checkout error arrives through the view model.
 */
class GiftsCheckoutCardFragment : GiftsChildFragment(R.layout.fragment_gifts_card) {
    /**
     * Lazy, so getString runs only once the fragment is attached, when the parent's toolbar reads
     * it in onResume.
     */
    override val title: String by lazy {
        getString(R.string.gifts_card_title)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val buyButton = view.findViewById<Button>(R.id.buyButton)
        buyButton?.applyBottomInsets(useMargin = true)

        view.findViewById<TextInputEditText>(R.id.cardNumberInput)?.apply {
            // The stored text is set before the listener is added, so restoring a rebuilt view
            // does not write the value back again.
            setText(viewModel.cardNumber)
            doOnTextChanged { text, _, _, _ -> viewModel.setCardNumber(text?.toString()) }
        }
        view.findViewById<TextInputEditText>(R.id.expiryInput)?.apply {
            setText(viewModel.expiry)
            doOnTextChanged { text, _, _, _ -> viewModel.setExpiry(text?.toString()) }
        }
        view.findViewById<TextInputEditText>(R.id.cardholderNameInput)?.apply {
            setText(viewModel.cardholderName)
            doOnTextChanged { text, _, _, _ -> viewModel.setCardholderName(text?.toString()) }
        }
        view.findViewById<TextInputEditText>(R.id.cvvInput)?.apply {
            setText(viewModel.cvv)
            doOnTextChanged { text, _, _, _ -> viewModel.setCvv(text?.toString()) }
            // Done on the last field only hides the keyboard; checkout still needs the Buy button.
            setOnDoneAction { hideKeyboardThen() }
        }

        buyButton?.setOnClickListener { viewModel.performCheckout() }

        // Null counts as invalid, so Buy stays disabled until the view model posts true.
        viewModel.formValid.observe(viewLifecycleOwner) { valid ->
            buyButton?.isEnabled = valid == true
        }
    }
}
