package com.garlenex.ui.gifts

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.garlenex.R
import com.garlenex.api.bigcommerce.Cart
import com.garlenex.util.applyBottomInsets
import kotlinx.android.synthetic.main.fragment_payment_cart.*

class GiftsCartFragment : GiftsChildFragment(R.layout.fragment_payment_cart) {
    override val title: String by lazy {
        getString(R.string.your_cart)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        cartNextButton?.applyBottomInsets(asMargin = true)

        cartRecyclerView?.apply {
            layoutManager = LinearLayoutManager(this@GiftsCartFragment.context)
        }

        cartNextButton?.setOnClickListener(::onCartButtonClick)

        viewModel.getCartLiveData()?.observe(viewLifecycleOwner) { cart: Cart? ->
            cart?.also {
                cartRecyclerView?.apply {
                    adapter = GiftsCartAdapter(
                        cart.lineItems?.digitalItems.orEmpty()
                    ) {
                        activity?.onBackPressed()
                    }
                }
                totalItemsText?.apply {
                    text = this@GiftsCartFragment.resources.getQuantityString(
                        R.plurals.label_quantity,
                        viewModel.totalQuantity,
                        viewModel.totalQuantity
                    )
                }
                val total = viewModel.getCartTotal()

                subtotalText?.apply {
                    text = "$%.2f".format(total)
                }

                totalText?.apply {
                    text = "$%.2f".format(total)
                }
            }
        }
    }

    private fun onCartButtonClick(view: View) {
        giftsParent.showAddressFragment()
    }
}
