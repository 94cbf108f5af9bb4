/*
 * Collects the billing address for the gifts checkout. Each of the seven text fields writes its
 * text into the view model's billingAddress on every change and asks the view model to recheck
 * validity. The resulting billingValid flag enables or disables the next button. Pressing next
 * asks the view model to update the billing address, and moving to the card step happens only when
 * billingUpdated emits. The fields are refilled from billingAddress after the watchers are
 * attached, so coming back to this step shows the earlier input.
 */
package com.garlenex.ui.gifts

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import com.garlenex.R
import com.garlenex.util.applyBottomInsets
import com.garlenex.util.commitFragment
import com.garlenex.util.hideKeyboardThen
import com.garlenex.util.setOnDoneAction
import com.google.android.material.textfield.TextInputEditText

class GiftsCheckoutAddressFragment : GiftsChildFragment(R.layout.fragment_payment_address) {
    override val title: String by lazy {
        getString(R.string.checkout)
    }

    /**
     * Looked up from the current view on each access and null when no view exists, so every use
     * goes through a safe call.
     */
    private val firstNameInput: TextInputEditText? get() = view?.findViewById(R.id.firstNameInput)
    private val lastNameInput: TextInputEditText? get() = view?.findViewById(R.id.lastNameInput)
    private val addressLine1Input: TextInputEditText? get() = view?.findViewById(R.id.addressLine1Input)
    private val addressLine2Input: TextInputEditText? get() = view?.findViewById(R.id.addressLine2Input)
    private val cityInput: TextInputEditText? get() = view?.findViewById(R.id.cityInput)
    private val stateInput: TextInputEditText? get() = view?.findViewById(R.id.stateInput)
    private val zipCodeInput: TextInputEditText? get() = view?.findViewById(R.id.zipCodeInput)
    private val addressNextButton: Button? get() = view?.findViewById(R.id.addressNextButton)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        addressNextButton?.applyBottomInsets(useMargin = true)

        // These watchers are attached before the fields are refilled further down, so each refill
        // fires onTextChanged as well.
        firstNameInput?.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    charSequence: CharSequence?,
                    i: Int,
                    i1: Int,
                    i2: Int
                ) {
                }

                // Runs on every keystroke, paste or setText. It stores the whole current text, not
                // just the changed span, then rechecks validity at once.
                override fun onTextChanged(
                    charSequence: CharSequence?,
                    i: Int,
                    i1: Int,
                    i2: Int
                ) {
                    viewModel.billingAddress.firstName = charSequence.toString()
                    viewModel.updateBillingValid()
                }

                override fun afterTextChanged(editable: Editable?) {}
            }
        )
        lastNameInput?.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    charSequence: CharSequence?,
                    i: Int,
                    i1: Int,
                    i2: Int
                ) {
                }

                // Same pattern as the first-name watcher, storing into lastName.
                override fun onTextChanged(
                    charSequence: CharSequence?,
                    i: Int,
                    i1: Int,
                    i2: Int
                ) {
                    viewModel.billingAddress.lastName = charSequence.toString()
                    viewModel.updateBillingValid()
                }

                override fun afterTextChanged(editable: Editable?) {}
            }
        )
        addressLine1Input?.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    charSequence: CharSequence?,
                    i: Int,
                    i1: Int,
                    i2: Int
                ) {
                }

                // Stores the first address line and rechecks validity on each change.
                override fun onTextChanged(
                    charSequence: CharSequence?,
                    i: Int,
                    i1: Int,
                    i2: Int
                ) {
                    viewModel.billingAddress.address1 = charSequence.toString()
                    viewModel.updateBillingValid()
                }

                override fun afterTextChanged(editable: Editable?) {}
            }
        )
        addressLine2Input?.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    charSequence: CharSequence?,
                    i: Int,
                    i1: Int,
                    i2: Int
                ) {
                }

                // The second address line is stored the same way. Whether an empty value counts as
                // valid is decided by updateBillingValid, not here.
                override fun onTextChanged(
                    charSequence: CharSequence?,
                    i: Int,
                    i1: Int,
                    i2: Int
                ) {
                    viewModel.billingAddress.address2 = charSequence.toString()
                    viewModel.updateBillingValid()
                }

                override fun afterTextChanged(editable: Editable?) {}
            }
        )
        cityInput?.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    charSequence: CharSequence?,
                    i: Int,
                    i1: Int,
                    i2: Int
                ) {
                }

                // Stores the city on every change.
                override fun onTextChanged(
                    charSequence: CharSequence?,
                    i: Int,
                    i1: Int,
                    i2: Int
                ) {
                    viewModel.billingAddress.city = charSequence.toString()
                    viewModel.updateBillingValid()
                }

                override fun afterTextChanged(editable: Editable?) {}
            }
        )
        stateInput?.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    charSequence: CharSequence?,
                    i: Int,
                    i1: Int,
                    i2: Int
                ) {
                }

                // The state is stored as free text, exactly as typed.
                override fun onTextChanged(
                    charSequence: CharSequence?,
                    i: Int,
                    i1: Int,
                    i2: Int
                ) {
                    viewModel.billingAddress.state = charSequence.toString()
                    viewModel.updateBillingValid()
                }

                override fun afterTextChanged(editable: Editable?) {}
            }
        )

        zipCodeInput?.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    charSequence: CharSequence?,
                    i: Int,
                    i1: Int,
                    i2: Int
                ) {
                }

                // The postal code is stored as typed, with no length or format check in this
                // fragment.
                override fun onTextChanged(
                    charSequence: CharSequence?,
                    i: Int,
                    i1: Int,
                    i2: Int
                ) {
                    viewModel.billingAddress.postalCode = charSequence.toString()
                    viewModel.updateBillingValid()
                }

                override fun afterTextChanged(editable: Editable?) {}
            }
        )
        // The done action on the last field only calls hideKeyboardThen with no block, so moving
        // on still takes the next button.
        zipCodeInput?.setOnDoneAction {
            hideKeyboardThen()
        }

        addressNextButton?.setOnClickListener(::onCheckoutClick)

        // Any non-null emission commits GiftsCheckoutCardFragment through the parent fragment
        // manager. Null emissions are ignored.
        viewModel.billingUpdated.observe(viewLifecycleOwner) { navigate: Boolean? ->
            navigate?.let {
                parentFragmentManager.commitFragment(GiftsCheckoutCardFragment())
            }
        }
        // Until billingValid emits a non-null value, the button keeps the enabled state from its
        // layout.
        viewModel.billingValid.observe(viewLifecycleOwner) { enabled: Boolean? ->
            enabled?.let {
                addressNextButton?.apply {
                    isEnabled = enabled
                }
            }
        }
        // Because the watchers already exist, each setText here writes the same value back into
        // billingAddress and reruns updateBillingValid, so billingValid reflects the restored
        // fields. Moving these calls above the watchers would skip those writes and validity
        // checks.
        firstNameInput?.apply {
            setText(viewModel.billingAddress.firstName)
        }
        lastNameInput?.apply {
            setText(viewModel.billingAddress.lastName)
        }
        addressLine1Input?.apply {
            setText(viewModel.billingAddress.address1)
        }
        addressLine2Input?.apply {
            setText(viewModel.billingAddress.address2)
        }
        cityInput?.apply {
            setText(viewModel.billingAddress.city)
        }
        stateInput?.apply {
            setText(viewModel.billingAddress.state)
        }
        zipCodeInput?.apply {
            setText(viewModel.billingAddress.postalCode)
        }
    }

    /**
     * Only requests the update. Navigation waits for billingUpdated, so a tap by itself does not
     * leave this screen.
     */
    private fun onCheckoutClick(view: View) {
        viewModel.updateBillingAddress()
    }
}
