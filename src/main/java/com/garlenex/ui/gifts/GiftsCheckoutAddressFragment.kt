package com.garlenex.ui.gifts

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.garlenex.R
import com.garlenex.util.applyBottomInsets
import com.garlenex.util.commitFragment
import com.garlenex.util.hideKeyboard
import com.garlenex.util.setOnDoneAction
import kotlinx.android.synthetic.main.fragment_payment_address.*

class GiftsCheckoutAddressFragment : GiftsChildFragment(R.layout.fragment_payment_address) {
    override val title: String by lazy {
        getString(R.string.checkout)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        addressNextButton?.applyBottomInsets(asMargin = true)

        firstNameInput?.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    charSequence: CharSequence?,
                    i: Int,
                    i1: Int,
                    i2: Int
                ) {
                }

                override fun onTextChanged(
                    charSequence: CharSequence?,
                    i: Int,
                    i1: Int,
                    i2: Int
                ) {
                    viewModel.address.firstName = charSequence.toString()
                    viewModel.validate()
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

                override fun onTextChanged(
                    charSequence: CharSequence?,
                    i: Int,
                    i1: Int,
                    i2: Int
                ) {
                    viewModel.address.lastName = charSequence.toString()
                    viewModel.validate()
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

                override fun onTextChanged(
                    charSequence: CharSequence?,
                    i: Int,
                    i1: Int,
                    i2: Int
                ) {
                    viewModel.address.addressLine1 = charSequence.toString()
                    viewModel.validate()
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

                override fun onTextChanged(
                    charSequence: CharSequence?,
                    i: Int,
                    i1: Int,
                    i2: Int
                ) {
                    viewModel.address.addressLine2 = charSequence.toString()
                    viewModel.validate()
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

                override fun onTextChanged(
                    charSequence: CharSequence?,
                    i: Int,
                    i1: Int,
                    i2: Int
                ) {
                    viewModel.address.city = charSequence.toString()
                    viewModel.validate()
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

                override fun onTextChanged(
                    charSequence: CharSequence?,
                    i: Int,
                    i1: Int,
                    i2: Int
                ) {
                    viewModel.address.state = charSequence.toString()
                    viewModel.validate()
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

                override fun onTextChanged(
                    charSequence: CharSequence?,
                    i: Int,
                    i1: Int,
                    i2: Int
                ) {
                    viewModel.address.zipCode = charSequence.toString()
                    viewModel.validate()
                }

                override fun afterTextChanged(editable: Editable?) {}
            }
        )
        zipCodeInput?.setOnDoneAction {
            hideKeyboard()
        }

        addressNextButton?.setOnClickListener(::onCheckoutClick)

        viewModel.getNavigateToCard()?.observe(viewLifecycleOwner) { navigate: Boolean? ->
            navigate?.let {
                parentFragmentManager.commitFragment(GiftsCheckoutCardFragment())
            }
        }
        viewModel.getCheckoutEnabled()?.observe(viewLifecycleOwner) { enabled: Boolean? ->
            enabled?.let {
                addressNextButton?.apply {
                    isEnabled = enabled
                }
            }
        }
        firstNameInput?.apply {
            setText(viewModel.address.firstName)
        }
        lastNameInput?.apply {
            setText(viewModel.address.lastName)
        }
        addressLine1Input?.apply {
            setText(viewModel.address.addressLine1)
        }
        addressLine2Input?.apply {
            setText(viewModel.address.addressLine2)
        }
        cityInput?.apply {
            setText(viewModel.address.city)
        }
        stateInput?.apply {
            setText(viewModel.address.state)
        }
        zipCodeInput?.apply {
            setText(viewModel.address.zipCode)
        }
    }

    private fun onCheckoutClick(view: View) {
        viewModel.checkout()
    }
}
