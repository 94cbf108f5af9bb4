/*
 * Shows one selector row per claim of the purchase so the user can choose how many tickets of each
 * claim to cancel, and enables the preview button only while some claim has a quantity above zero.
 * The fragment and its host activity share one view model, whose claimMap holds the selections and
 * survives the fragment's view being rebuilt. Row taps go through onOfferQuantityChanged to the
 * view model's increment or decrement, and then the row is redrawn from the map. Every refresh of
 * resultLiveData reaches onChanged, which re-evaluates the preview button.
 */
package com.garlenex.ui.checkout.easycancel

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.transition.Slide
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.garlenex.R
import com.garlenex.analytics.Analytics
import com.garlenex.ui.custom.TicketSelectorRow
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.util.dpToPx

class EasyCancelTicketsFragment : GoldstarBaseFragment(), Observer<EasyCancelViewModel.Result>, TicketSelectorRow.OnOfferQuantityChangedListener {

    private lateinit var viewModel: EasyCancelViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        // Slide transitions only exist from Lollipop, so older devices leave the default exit
        // transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            exitTransition = Slide(Gravity.LEFT)
        }
        super.onCreate(savedInstanceState)
        activity?.let {
            // Scoped to the activity rather than the fragment, so selections made here stay in the
            // same view model that the activity and later screens read.
            viewModel = ViewModelProviders.of(it).get(EasyCancelViewModel::class.java)
            // Passing the fragment as lifecycle owner removes this observer when the fragment is
            // destroyed.
            viewModel.resultLiveData.observe(this, this)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_easy_cancel_select_tickets
    }

    /**
     * The fragment must be hosted by EasyCancelActivity, or this cast throws.
     */
    private val easyCancelActivity: EasyCancelActivity
        get() = activity as EasyCancelActivity

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        dependencies().analytics.trackScreen(activity, Analytics.easyCancelSelectTicketsScreen())
        v.findViewById<Button>(R.id.previewCancelButton)?.setOnClickListener {
            // The activity is flagged before the request starts, so the preview result can be
            // matched to this request.
            easyCancelActivity.setPreviewRequested(true)
            viewModel.getEasyCancelPreview()
        }

        // Unlimited comps show different bullet text because their rows are locked to the full
        // quantity.
        if (viewModel.isUnlimitedComps) {
            v.findViewById<TextView>(R.id.easyCancelBulletPoints)?.setText(R.string.easy_cancel_bullets_unlimited_comps)
        }

        populateTicketRows()
        // Computed after the rows are populated, because populating may seed non-zero quantities.
        v.findViewById<Button>(R.id.previewCancelButton)?.isEnabled = viewModel.hasSelectedQuantity()
    }


    override fun onResume() {
        super.onResume()
        easyCancelActivity.onTicketSelectionShown()
        // Re-checked whenever the fragment returns, since the shared map may have changed
        // meanwhile.
        view?.findViewById<Button>(R.id.previewCancelButton)?.isEnabled = viewModel.hasSelectedQuantity()
    }

    /**
     * The emitted value is ignored, because any emission or refresh only needs the button state
     * recomputed.
     */
    override fun onChanged(result: EasyCancelViewModel.Result?) {
        view?.findViewById<Button>(R.id.previewCancelButton)?.isEnabled = viewModel.hasSelectedQuantity()
    }

    private fun populateTicketRows() {
        // An empty map means a first build from the purchase's claims; otherwise rows are rebuilt
        // from the selections already stored.
        if (viewModel.claimMap.isEmpty()) {
            viewModel.purchase?.claims?.let {
                for ((index, claim) in it.withIndex()) {
                    activity?.let { activity ->
                        viewModel.claimMap.put(claim, if (viewModel.isUnlimitedComps) {
                            claim.quantity
                        } else {
                            0
                        })
                        val row = TicketSelectorRow(activity, this, claim)
                        if (viewModel.isUnlimitedComps) {
                            row.setPlusMinusButtonsVisible(false)
                            row.setCount(claim.quantity)
                            // Refreshing makes onChanged enable the button for the seeded
                            // quantities.
                            viewModel.resultLiveData.refresh()
                        }
                        view?.findViewById<LinearLayout>(R.id.ticketSelectionLayout)?.addView(row, LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                        // A single divider follows only the last row.
                        if (index == it.lastIndex) view?.findViewById<LinearLayout>(R.id.ticketSelectionLayout)?.addView(createDivider())
                    }
                }
            }

        } else {
            // Rows follow the HashMap's key order, which is not necessarily the purchase's claim
            // order.
            for ((index, offerQuantity) in viewModel.claimMap.keys.withIndex()) {
                activity?.let { activity ->
                    val row = TicketSelectorRow(activity, this, offerQuantity)

                    if (viewModel.isUnlimitedComps) {
                        row.setPlusMinusButtonsVisible(false)
                    }

                    view?.findViewById<LinearLayout>(R.id.ticketSelectionLayout)?.addView(row, LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                    // Count and button states are restored from the stored quantity, with 0 if the
                    // claim has no entry.
                    row.setCount(viewModel.claimMap.get(offerQuantity) ?: 0)
                    row.setMinusButtonEnabled(viewModel.canDecrement(offerQuantity))
                    row.setPlusButtonEnabled(viewModel.canIncrement(offerQuantity))
                    if (index == viewModel.claimMap.size - 1) {
                        view?.findViewById<LinearLayout>(R.id.ticketSelectionLayout)?.addView(createDivider())
                    }
                    viewModel.resultLiveData.refresh()
                }
            }
        }
    }

    private fun createDivider(): View {
        val divider = View(context)
        divider.setBackgroundColor(Color.parseColor("#ebf2fa"))
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(1))
        divider.layoutParams = params
        return divider
    }

    override fun onOfferQuantityChanged(row: TicketSelectorRow?, claimId: Int, increment: Boolean) {
        // The row reports only a claim id, so the claim is looked up among the map keys; an
        // unknown id changes nothing, but the row is still redrawn.
        val claim = viewModel.claimMap.keys.find { it.id == claimId }
        claim?.let {
            if (increment) {
                viewModel.incrementQuantity(it)
            } else {
                viewModel.decrementQuantity(it)
            }
        }
        updateRowState(row)
        viewModel.resultLiveData.refresh()
    }


    /**
     * Redraws a row from the view model, so the displayed count and enabled buttons always match
     * claimMap; a null row does nothing.
     */
    private fun updateRowState(row: TicketSelectorRow?) {
        val claim = row?.claim
        row?.setCount(viewModel.claimMap.get(claim) ?: 0)
        row?.setMinusButtonEnabled(viewModel.canDecrement(claim))
        row?.setPlusButtonEnabled(viewModel.canIncrement(claim))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
