/*
 * Shows the cart step of the gifts checkout. Each cart the view model emits rebuilds the line-item
 * list and refreshes the item count, subtotal and total. The next button asks the gifts parent to
 * show the address step. Line items come from the emitted cart, while the count and total are read
 * from the view model.
 */
package com.garlenex.ui.gifts

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.R
import com.garlenex.api.bigcommerce.Cart
import com.garlenex.util.applyBottomInsets

class GiftsCartFragment : GiftsChildFragment(R.layout.fragment_payment_cart) {
    override val title: String by lazy {
        getString(R.string.your_cart)
    }

    /**
     * These getters query the current view on every access, so they return null before the view
     * exists or after it is destroyed.
     */
    private val cartRecyclerView: RecyclerView? get() = view?.findViewById(R.id.cartRecyclerView)
    private val cartNextButton: Button? get() = view?.findViewById(R.id.cartNextButton)
    private val totalItemsText: TextView? get() = view?.findViewById(R.id.totalItemsText)
    private val subtotalText: TextView? get() = view?.findViewById(R.id.subtotalText)
    private val totalText: TextView? get() = view?.findViewById(R.id.totalText)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        cartNextButton?.applyBottomInsets(useMargin = true)

        cartRecyclerView?.apply {
            layoutManager = LinearLayoutManager(this@GiftsCartFragment.context)
        }

        cartNextButton?.setOnClickListener(::onCartButtonClick)

        // A null cart is skipped, leaving the previous list and labels as they were.
        viewModel.cart.observe(viewLifecycleOwner) { cart: Cart? ->
            cart?.also {
                cartRecyclerView?.apply {
                    // A new adapter is built for each emission. Only digital items are listed, and
                    // the list is empty when they are missing. Tapping edit on any row goes back
                    // one step.
                    adapter = GiftsCartAdapter(
                        cart.lineItems?.digitalItems.orEmpty()
                    ) {
                        activity?.onBackPressed()
                    }
                }
                totalItemsText?.apply {
                    // The count both picks the plural form and fills the format argument, so a
                    // count of 1 and a count of 3 can use different wording.
                    text = this@GiftsCartFragment.resources.getQuantityString(
                        R.plurals.label_quantity,
                        viewModel.cartQuantity,
                        viewModel.cartQuantity
                    )
                }
                // The subtotal and total labels both show this same value.
                val total = viewModel.cartTotal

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
