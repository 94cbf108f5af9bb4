/*
 * Hosts the gift certificate steps in R.id.container and owns the GiftsViewModel that the steps
 * share. onCreate fills the billing e-mail and calls setup. onViewCreated adds the selection step
 * only when the container is empty, so a rebuilt view keeps its current step. It then observes the
 * view model: loading toggles the loading view, errors show alerts, a successful add-to-cart moves
 * on to the cart, and an order number moves on to the success step.
 */
package com.garlenex.ui.gifts

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.repository
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.util.commitFragment
import com.garlenex.util.hasChildFragment
import com.garlenex.util.showFragmentAlert
import com.garlenex.util.showFragmentErrorAlert

/**
 * Buying gift certificates: selection, cart, billing address, card and confirmation, one child
 * step at a time in R.id.container. The steps share this fragment's GiftsViewModel; its results
 * move the flow on.
 */
class GiftsParentFragment : GoldstarBaseFragment(R.layout.fragment_gifts) {

    /**
     * Scoped to this fragment; the child steps use this fragment as their owner to reach the same
     * instance.
     */
    private val viewModel: GiftsViewModel by viewModels {
        GiftsViewModelFactory(repository, analytics)
    }

    fun showAddressFragment() {
        childFragmentManager.commitFragment(GiftsCheckoutAddressFragment())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The billing address form has no e-mail field; the account's address is used.
        viewModel.billingAddress.email = repository.getUser()?.email
        // Runs once per fragment instance, after the e-mail is set.
        viewModel.setup()
    }

    override fun onResume() {
        super.onResume()
        analytics.trackScreenView(activity, Analytics.buyGiftCertificatesScreen)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        addBackButtonToToolbar()

        if (!hasChildFragment(R.id.container)) {
            // The first step is committed with addToBackStack false, unlike the later steps.
            childFragmentManager.commitFragment(GiftsSelectionFragment(), addToBackStack = false)
        }

        viewModel.loading.observe(viewLifecycleOwner) { loading ->
            if (loading == true) showLoadingView() else hideLoadingView()
        }
        viewModel.errors.observe(viewLifecycleOwner) { error ->
            error?.let { showFragmentAlert(it.text) }
        }
        viewModel.addToCartSuccess.observe(viewLifecycleOwner) { success ->
            if (success == true) {
                // Every true value commits a new cart step.
                childFragmentManager.commitFragment(GiftsCartFragment())
            }
        }
        viewModel.checkoutError.observe(viewLifecycleOwner) { error ->
            error?.let { showFragmentErrorAlert(it) }
        }
        viewModel.orderNumber.observe(viewLifecycleOwner) { orderNumber ->
            if (orderNumber != null && childFragmentManager.findFragmentById(R.id.container) !is GiftsSuccessFragment) {
                childFragmentManager.commitFragment(GiftsSuccessFragment())
            }
        }
    }
}
