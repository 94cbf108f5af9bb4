/*
 * Base class for the screens shown inside the checkout parent fragment, which fade in and out on
 * navigation. Its getters for user, event, hold, offers and the rest all forward to one
 * CheckoutViewModel held by the parent fragment, so sibling screens read and change the same
 * checkout state. Subclasses must implement onChanged to receive CheckoutViewModel.Result values.
 */
package com.garlenex.ui.checkout

import androidx.annotation.LayoutRes
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Observer
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.TransitionSet
import com.garlenex.analytics
import com.garlenex.app
import com.garlenex.helper.FirebaseHelper
import com.garlenex.model.data.OfferInfo
import com.garlenex.repository
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.ui.paymentmethods.PaymentMethodsViewModel
import com.garlenex.ui.paymentmethods.PaymentMethodsViewModelFactory

abstract class CheckoutChildFragment(@LayoutRes layoutRes: Int)
    : GoldstarBaseFragment(layoutRes), Observer<CheckoutViewModel.Result?> {

    init {
        enterTransition = Fade()
        exitTransition = Fade()
    }

    val transitionSet: TransitionSet = TransitionSet().addTransition(Fade()).addTransition(ChangeBounds())

    /**
     * Starts false and isDismissalAllowed only reports it, so dismissal stays disallowed unless
     * this field changes.
     */
    private var keepAlive = false
    override val isDismissalAllowed: Boolean get() = keepAlive

    /**
     * Scoped to the parent fragment's store, so every child under one parent gets the same
     * instance. requireParentFragment throws if this fragment is not nested, and the premium flag
     * is read only when the store first creates the model.
     */
    private val checkoutViewModelLazy: Lazy<CheckoutViewModel> = createViewModelLazy(
        CheckoutViewModel::class,
        { requireParentFragment().viewModelStore },
        factoryProducer = {
            CheckoutViewModelFactory(
                app,
                repository,
                analytics,
                FirebaseHelper.RemoteConfig.isPremiumInCheckout
            )
        }
    )

    /**
     * Scoped to the activity, so payment methods are shared beyond this checkout and outlive the
     * parent fragment.
     */
    private val paymentMethodsViewModelLazy: Lazy<PaymentMethodsViewModel> = createViewModelLazy(
        PaymentMethodsViewModel::class,
        { requireActivity().viewModelStore },
        factoryProducer = { PaymentMethodsViewModelFactory(repository, app)}
    )

    val checkoutViewModel: CheckoutViewModel by checkoutViewModelLazy

    val paymentMethodsViewModel: PaymentMethodsViewModel by paymentMethodsViewModelLazy

    val user
        get() = checkoutViewModel.user

    /**
     * Null when the parent is missing or is some other fragment type.
     */
    val parentCheckoutFragment
        get() = if (parentFragment is CheckoutParentFragment) parentFragment as CheckoutParentFragment else null

    val fulfillment
        get() = checkoutViewModel.fulfillment

    val event
        get() = checkoutViewModel.event

    val hold
        get() = checkoutViewModel.hold

    val offerInfoMap: HashMap<Int, OfferInfo>
        get() = checkoutViewModel.offerMap

    val rewardsPresenter
        get() = checkoutViewModel.rewardsPresenter

    val show
        get() = checkoutViewModel.show

    override fun onDestroyView() {
            super.onDestroyView()
    }
}
