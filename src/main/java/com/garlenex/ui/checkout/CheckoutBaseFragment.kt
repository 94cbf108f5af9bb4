/*
 * Gives checkout fragments shared checkout state by forwarding their properties to a
 * CheckoutViewModel scoped to the host activity, so fragments in one activity read and write the
 * same model. The model is fetched in onCreate, so these properties must not be read before then,
 * and subclasses supply onChanged for view model results.
 */
package com.garlenex.ui.checkout

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import android.os.Build
import android.os.Bundle
import android.transition.Fade
import android.transition.Slide
import android.view.Gravity
import com.garlenex.model.data.OfferInfo
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.bean.Fulfillment
import com.garlenex.model.rest.bean.Hold
import com.garlenex.model.rest.bean.Show
import com.garlenex.model.rest.bean.User
import com.garlenex.analytics
import com.garlenex.repository
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.ui.redvelvet.RedVelvetSelection

abstract class CheckoutBaseFragment : GoldstarBaseFragment(),
    Observer<CheckoutViewModel.Result?> {

    /**
     * Reads come straight from the view model's offer map.
     */
    var offerInfos = HashMap<Int, OfferInfo>()
        get() = viewModel.offerMap
        private set

    val show: Show?
        get() = viewModel.show

    val event: Event?
        get() = viewModel.event

    val hold: Hold?
        get() = viewModel.hold

    val user: User?
        get() = viewModel.user

    /**
     * Writes go to the view model, so the other checkout fragments see a selection made here.
     */
    var redVelvetSelection: RedVelvetSelection
        get() = viewModel.redVelvetSelection
        set(value) {
            viewModel.redVelvetSelection = value
        }

    val fulfillment: Fulfillment?
        get() = viewModel.fulfillment

    lateinit var viewModel: CheckoutViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            exitTransition = Slide(Gravity.LEFT)
            enterTransition = Fade()
        }
        super.onCreate(savedInstanceState)
        // If the fragment has no activity here, viewModel stays uninitialised and every forwarding
        // property throws when read.
        activity?.run {
            viewModel = ViewModelProvider(this, CheckoutViewModelFactory(application, repository, analytics, false)).get(CheckoutViewModel::class.java)
        }
    }

    /**
     * Throws if the fragment is detached or hosted by an activity other than CheckoutActivity.
     */
    fun getCheckoutActivity(): CheckoutActivity {
        return activity as CheckoutActivity
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
