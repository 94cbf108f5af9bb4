/*
 * Sets up the gift selection screen. A loading view stays until the view model's cart selections
 * arrive, and then a list backed by GiftsSelectionAdapter lets the user change counts in that same
 * map. A submit button, enabled from the cart-not-empty state, hands the cart to the view model.
 */
package com.garlenex.ui.gifts

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.R
import com.garlenex.util.applyBottomInsets

class GiftsSelectionFragment : GiftsChildFragment(2131558518) {

    private val titleLazy = lazy { getString(R.string.gift_certificates) }

    override val title: String
        get() = titleLazy.value

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)  {
        super.onViewCreated(view, savedInstanceState)

        showLoadingView()

        requireView().findViewById<FrameLayout>(R.id.H)?.applyBottomInsets()

        requireView().findViewById<RecyclerView>(R.id.F5)?.addItemDecoration(
            DividerItemDecoration(
            view.context,
            RecyclerView.VERTICAL
            )
        )
        requireView().findViewById<RecyclerView>(R.id.F5)?.layoutManager = LinearLayoutManager(view.context)
        // With no item animator, each notifyItemChanged from the adapter redraws the row in place
        // instead of cross-fading the old and new row.
        requireView().findViewById<RecyclerView>(R.id.F5)?.itemAnimator = null

        requireView().findViewById<Button>(R.id.i)?.setOnClickListener { onSubmitClick(it) }

        // A null value keeps the loading view. Each non-null value installs a fresh adapter, so
        // the rows are rebuilt from the new map.
        viewModel.cartSelections.observe(viewLifecycleOwner) { selections ->
            if (selections != null) {
                hideLoadingView()

                requireView().findViewById<RecyclerView>(R.id.F5)?.adapter =
                    GiftsSelectionAdapter(
                        selections
                    )
            }
        }

        viewModel.cartNotEmpty.observe(viewLifecycleOwner) { enabled ->
            requireView().findViewById<Button>(R.id.i)?.isEnabled = enabled == true
        }
    }

    private fun onSubmitClick(view: View) {
        viewModel.submitCart()
    }

}
