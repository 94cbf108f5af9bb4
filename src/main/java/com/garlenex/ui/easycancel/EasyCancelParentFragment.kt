/*
 * Hosts the easy-cancel flow: a child container shows the tickets list and then the confirm
 * screen, and a loading overlay covers them while work runs. Results posted to the view model's
 * results LiveData arrive in onChanged, which picks the next child fragment, an error alert or the
 * refund receipt. After handling a preview or error result, onChanged posts InitEasyCancelResult
 * back so the handled result is not acted on again. The refunding state is shared by
 * hideLoadingView, the back callback and onViewCreated, and keeps the overlay up and back presses
 * blocked while a refund runs.
 */
package com.garlenex.ui.easycancel

import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.repository
import com.garlenex.ui.detail.ticket.ReceiptFragment
import com.garlenex.ui.detail.ticket.TicketFragment
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.util.clearBackStack
import com.garlenex.util.commitFragment
import com.garlenex.util.hasChildFragment
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.isSw720Dp
import com.garlenex.util.popBackStackSafely
import com.garlenex.util.setBottomMargin
import com.garlenex.util.setHtmlText
import com.garlenex.util.showDialogFragment
import com.garlenex.util.showFragmentErrorAlert

/**
 * The fragment is its own results Observer; onViewCreated wraps onChanged in a lambda bound to the
 * view lifecycle.
 */
class EasyCancelParentFragment : GoldstarBaseFragment(R.layout.fragment_easy_cancel_parent), Observer<EasyCancelViewModel.Result?> {
    /**
     * Read by updateContent; set only through setLoading.
     */
    private var loading: Boolean = false

    companion object {
        private const val purchaseLinkKey = "purchaseLink"
        private const val purchaseIdKey = "purchaseId"
        /**
         * Public getters expose the argument keys so callers can build arguments that the view
         * model factory reads back.
         */
        val purchaseLinkKeyValue: String
            get() = purchaseLinkKey
        val purchaseIdKeyValue: String
            get() = purchaseIdKey

        /**
         * Sets the bottom margin to the system bottom inset and returns the insets unchanged.
         */
        private fun applyBottomInset(v:View, insets:WindowInsets):WindowInsets{
            v.setBottomMargin(insets.systemWindowInsetBottom)
            return insets
        }
    }

    /**
     * The purchase id is 0 when there are no arguments or the key is absent; the link can be null.
     */
    val viewModel: EasyCancelViewModel by viewModels {
        EasyCancelViewModelFactory(repository,analytics, arguments?.getInt(purchaseIdKey) ?: 0, arguments?.getString(purchaseLinkKey))
    }

    // Enabled while a refund is running, so back presses are swallowed
    override val backPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(false) {
        // Left empty, so while enabled a back press is consumed and does nothing.
        override fun handleOnBackPressed() {
        }
    }

    init {
        retainInstance = false
    }

    override fun hideLoadingView() {

        // While a refund runs the overlay stays up even when setLoading(false) reaches here.
        if(!viewModel.isRefunding()){
            super.hideLoadingView()
        }
    }

    private fun resetState(){
        // The refund flag is cleared first so that setLoading(false) can actually hide the
        // overlay.
        viewModel.setRefunding(false)
        setLoading(false)
    }

    private fun showChildFragment(fragment:Fragment){
        val currentFragment = childFragmentManager.findFragmentById(R.id.container)
        val incomingFragmentName = fragment.javaClass.name
        // Compared by class name, so a new instance of the fragment already shown is dropped
        // instead of committed again.
        val isDifferentFragment = currentFragment?.javaClass?.name != incomingFragmentName

        if(isDifferentFragment){

            val includes = mutableListOf<View>()

            // Card views of the current child become shared views for the transition into the
            // confirm screen.
            if(fragment is EasyCancelConfirmFragment){
                childFragmentManager.findFragmentById(R.id.container)?.view?.let { view ->
                    includes += view.findViewById<View>(R.id.ticketListCardView)
                    includes += view.findViewById<View>(R.id.refundRequestCardView)
                    includes += view.findViewById<View>(R.id.otherTicketsCardView)
                }
            }

            childFragmentManager.commitFragment(fragment, sharedViews = includes)
        }

    }

    override fun onChanged(result: EasyCancelViewModel.Result?) {
        if(result is EasyCancelViewModel.Result.InitEasyCancelResult){
            setLoading(false)
            updateContent()
        }else if(result is EasyCancelViewModel.Result.EasyCancelPreviewResult) {
            setLoading(false)
            showChildFragment(EasyCancelConfirmFragment())
            // Posting InitEasyCancelResult stops an observer that re-subscribes later from
            // replaying the preview and pushing the confirm screen again.
            viewModel.results.value = EasyCancelViewModel.Result.InitEasyCancelResult()
            updateContent()
        }else if(result is EasyCancelViewModel.Result.EasyCancelPreviewError){
            setLoading(false)
            showFragmentErrorAlert(result.error, getString(R.string.generic_error_message))
            viewModel.results.value = EasyCancelViewModel.Result.InitEasyCancelResult()
        }else if(result is EasyCancelViewModel.Result.EasyCancelRefundResult){
            // Loading stays on here. The parent stack is popped through the TicketFragment entry
            // inclusive, then the receipt dialog opens, with 0 passed as the id when the purchase
            // is null.
            val credits = result.credits
            val purchase = result.purchase
            val showStart = purchase?.show?.dateAndTime
            val location = purchase?.event?.getLocationNameWithVenueName(true)

            val showReceiptFragment = ReceiptFragment.newInstance(true, credits, purchase?.receiptsLink, purchase?.event?.title, location, showStart, purchase?.id ?: 0)
            parentFragmentManager.popBackStackSafely(TicketFragment::class.java.name, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            parentFragmentManager.showDialogFragment(context, showReceiptFragment)
        }else if(result is EasyCancelViewModel.Result.EasyCancelRefundError){
            // This call alone hides nothing while refunding is still true; resetState clears the
            // flag and hides the overlay.
            setLoading(false)
            resetState()
            showFragmentErrorAlert(result.error, getString(R.string.easy_cancel_error_requesting_refund))
            viewModel.results.value = EasyCancelViewModel.Result.InitEasyCancelResult()
        }else{
            // Null and any other result only reapply the overlay state.
            updateContent()
        }
    }

    fun bindEventDetails(titleView: TextView?, venueView: TextView?, showView: TextView?) {

        // Each view is filled only while blank, so text already set is kept.
        if (titleView?.text.isNullOrBlank()) {
            titleView?.setHtmlText(viewModel.event?.title)
        }

        if (venueView?.text.isNullOrBlank()) {
            if (viewModel.event?.venue?.address != null) {
                venueView?.visibility = View.VISIBLE
                // Shown as "name - locality, region", and only when the venue has an address.
                venueView?.text = viewModel.event?.venue?.name + " - " +
                        viewModel.event?.venue?.address?.locality + ", " +
                        viewModel.event?.venue?.address?.region
            } else {
                venueView?.visibility = View.GONE
            }
        }

        if (showView?.text.isNullOrBlank()) {
            val showDate = viewModel.show?.dateAndTime
            // The date view is hidden when the date is null or blank.
            if (isNotNullOrBlank(showDate)) {
                showView?.visibility = View.VISIBLE
                showView?.text = showDate
            } else {
                showView?.visibility = View.GONE
            }
        }
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
        updateContent()
    }

    fun updateContent() {
        when {
            loading -> showLoadingView()
            else -> hideLoadingView()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reapplies the overlay state when the fragment becomes visible again.
        updateContent()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        var loadList = true
        // Orientation is locked unless the device counts as sw720dp.
        if(!isSw720Dp(context)){
            lockOrientation()
        }
        // Restores the overlay if the view is recreated during a refund.
        if (viewModel.isRefunding()) {
            setLoading(true)
        }
        requireView().findViewById<FrameLayout>(R.id.outerContainer)?.apply {
            setOnApplyWindowInsetsListener{v, insets ->
                applyBottomInset(v, insets)
            }
        }

        // A new observer receives the latest value again, which is why handled results are reset
        // to InitEasyCancelResult.
        viewModel.results.observe(viewLifecycleOwner, Observer<EasyCancelViewModel.Result?> { result -> onChanged(result) })
        // Back handling is blocked only when refunding is exactly true; null counts as false.
        viewModel.refundingState.observe(viewLifecycleOwner, Observer<Boolean?> { refunding -> backPressedCallback.isEnabled = (refunding == true) })


        // With a perform link present, a child already on screen is kept instead of being reset to
        // the list.
        if(viewModel.performLink != null){
            loadList = false
        }

        val showTicketsFragment = {
            childFragmentManager.commitFragment(EasyCancelTicketsFragment(), addToBackStack = false)
        }

        // An empty container gets the tickets list with no back stack entry. If another child is
        // showing and the list should load, the child back stack is cleared first.
        if (!hasChildFragment(R.id.container)) {
            showTicketsFragment()
        } else {
            val currentFragment = childFragmentManager.findFragmentById(R.id.container)

            if (currentFragment !is EasyCancelTicketsFragment && loadList) {
                childFragmentManager.clearBackStack()
                showTicketsFragment()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
