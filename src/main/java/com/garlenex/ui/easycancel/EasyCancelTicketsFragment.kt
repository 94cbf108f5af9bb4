/*
 * Lets the user choose how many tickets to cancel for each claim on a purchase, keeping the chosen
 * counts in the parent fragment's view model. When the view model's purchase LiveData emits,
 * bindPurchase builds one OfferRowView per claim. A row's plus or minus press goes through
 * onQuantityChanged to the view model's increment or decrement, refreshes that row, and resets
 * results to null. The results observer then re-enables or disables the submit button, and submit
 * asks the view model for a preview. The view model is reached only through the parent, so every
 * call is null-safe and does nothing when that parent is absent.
 */
package com.garlenex.ui.easycancel

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.transition.Fade
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.model.rest.bean.Purchase
import com.garlenex.ui.custom.OfferRowView
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.util.dpToPx
import com.google.android.material.textview.MaterialTextView

class EasyCancelTicketsFragment : GoldstarBaseFragment(2131558511),
    OfferRowView.OnOfferQuantityChangedListener,
    Observer<EasyCancelViewModel.Result?> {

    /**
     * Both transitions are set at construction, so the fragment fades when it is shown and when it
     * leaves.
     */
    init {
        exitTransition = Fade()
        enterTransition = Fade()
    }

    /**
     * Read through isDismissalAllowed; this class only ever gives it its initial false value.
     */
    private var cancelAllowed = false

    // Views already looked up by id, cleared when the view is destroyed.
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    override val isDismissalAllowed: Boolean
        get() = cancelAllowed


    private fun addClaimRows(purchase: Purchase) {
        // An empty map means a first bind: every claim not marked cancelled is seeded with a count
        // of 0 and gets a row. A non-empty map means rows were set up before, so the else branch
        // rebuilds them from the stored keys and restores their counts and button states instead
        // of resetting them.
        if (easyCancelViewModel?.claimCounts?.isEmpty() == true) {
            // Setup initial state.
            purchase.claims
                .filter { c -> c.status != "cancelled" }
                .forEach { claim ->
                    activity?.let {
                        // The count is seeded only when an activity exists, so with no activity
                        // the map stays empty and the next call takes this branch again.
                        easyCancelViewModel?.claimCounts?.set(claim, 0)
                        val selectClaimRowView = OfferRowView(it, null, claim)
                        selectClaimRowView.addListener(this)
                        // If the container is not found, the row is still built and listened to
                        // but never shown.
                        getCachedView(R.id.v7)
                            ?.let { buttonLinearLayout ->
                                buttonLinearLayout as LinearLayout
                                buttonLinearLayout.addView(
                                    selectClaimRowView,
                                    LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT
                                    )
                                )
                            }
                    }
                }
        } else {
            easyCancelViewModel?.let { viewModel ->
                viewModel.claimCounts.keys.toList()
                    .onEach{claim ->
                        activity?.let{activity ->
                            val selectClaimRowView = OfferRowView(activity, null, claim)
                            selectClaimRowView.addListener(this)
                            getCachedView(R.id.v7)
                                ?.let{
                                    (it as LinearLayout).addView(selectClaimRowView, LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT
                                    ))
                                }
                            // A key with no stored count shows 0. Minus is enabled only when
                            // hasClaimed holds, and plus only when isClaimable holds.
                            val numberOfTickets = viewModel.claimCounts[claim] ?: 0
                            selectClaimRowView.setCount(numberOfTickets)
                            selectClaimRowView.setMinusButtonEnabled(
                                viewModel.hasClaimed(claim))
                            selectClaimRowView.setPlusButtonEnabled(
                                viewModel.isClaimable(claim))
                            // Clearing results wakes the results observer, which recomputes the
                            // submit button; this runs once per restored row.
                            viewModel.results.assignValue(null)
                        }

                    }
            }

        }
    }

    /**
     * A safe cast, so a parent of another type gives null, and easyCancelViewModel is then null
     * too.
     */
    private val parentEasyCancelFragment: EasyCancelParentFragment?
        get() = parentFragment as? EasyCancelParentFragment

    @Suppress("unused")
    private fun onSubmitClicked(ticketsFragment: EasyCancelTicketsFragment, view: View) {
        // The parent shows loading before the view model starts the preview load.
        ticketsFragment.parentEasyCancelFragment?.setLoading(true)
        ticketsFragment.easyCancelViewModel?.loadPreview()
    }

    private fun updateOfferRow(offerRowView: OfferRowView?) {
        // A null row or claim leaves the count at 0; the elvis `return` then exits before either
        // button state changes.
        val claim = offerRowView?.claim
        val seatCount = easyCancelViewModel?.claimCounts?.get(claim) ?: 0

        offerRowView?.setCount(seatCount)
        offerRowView?.setMinusButtonEnabled(
            easyCancelViewModel?.hasClaimed(claim ?: return) ?: false)
        offerRowView?.setPlusButtonEnabled(
            easyCancelViewModel?.isClaimable(claim ?: return) ?: false)

    }

    override fun onQuantityChanged(offerRowView: OfferRowView, claimId: Int, increased: Boolean) {
        // The claim is matched by id among the map's keys; an unknown id changes no count, but the
        // row is still refreshed and results still reset.
        easyCancelViewModel?.claimCounts?.keys?.firstOrNull { it.id == claimId }
            ?.let { claim ->
                if (increased) {
                    easyCancelViewModel?.incrementClaim(claim)
                } else {
                    easyCancelViewModel?.decrementClaim(claim)
                }
            }

        // The row is refreshed after the view model changes, so it shows the new count and the new
        // plus and minus limits.
        updateOfferRow(offerRowView)
        // Resetting results triggers onChanged, which re-evaluates the submit button.
        easyCancelViewModel?.results?.assignValue(null)
    }

    /**
     * The view model is looked up from the parent on every access; this fragment holds no
     * reference to it.
     */
    val easyCancelViewModel: EasyCancelViewModel?
        get() = parentEasyCancelFragment?.viewModel


    /**
     * The emitted value itself is ignored; only hasAnyClaims decides whether submit is enabled,
     * and it falls back to false when there is no view model.
     */
    override fun onChanged(t: EasyCancelViewModel.Result?) {
        getCachedView(R.id.b5)
            ?.let { submitButton ->
                (submitButton as Button).isEnabled = easyCancelViewModel?.hasAnyClaims() ?: false
            }
    }

    /**
     * Builds the rows, sets the submit state, then hands three text views to the parent to fill
     * with event details; any of them may be null if its id is not found.
     */
    fun bindPurchase(purchase: Purchase) {
        addClaimRows(purchase)
        getCachedView(R.id.b5)
            ?.let { submitButton ->
                (submitButton as Button).isEnabled = easyCancelViewModel?.hasAnyClaims() ?: false
            }
        parentEasyCancelFragment?.bindEventDetails(
            getCachedView(R.id.C1) as TextView?,
            getCachedView(R.id.c8) as TextView?,
            getCachedView(R.id.M6) as TextView?
        )
    }

    override fun onResume() {
        super.onResume()

        // After the parent refreshes its content, the submit state is recomputed here directly,
        // without waiting for a results emission.
        parentEasyCancelFragment?.updateContent()

        getCachedView(R.id.b5)
            ?.let { submitButton ->
                (submitButton as Button).isEnabled = easyCancelViewModel?.hasAnyClaims() ?: false
            }

        // A screen view is recorded on every resume, not only on the first.
        analytics.trackScreenView(activity, Analytics.easyCancelSelectTicketsScreen)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set up the UI elements.
        easyCancelViewModel?.results?.observe(viewLifecycleOwner) { onChanged(it) }

        easyCancelViewModel?.purchase?.observe(viewLifecycleOwner)
            {
                // A null purchase is skipped, so no rows are built until a real one arrives.
                if (it != null) {
                    bindPurchase(it)
                }
            }

        getCachedView(R.id.b5)
            ?.let { submitButton ->
                (submitButton as Button).setOnClickListener { onSubmitClicked(this, it) }
            }

        // Each string in the array becomes a horizontal row made of a bullet and the line's text,
        // with 16dp top and start margins, appended to the d1 container.
        resources.getStringArray(2130903043)
            .forEach { cancellationLine ->
                val bulletLinearLayout = LinearLayout(view.context)
                val layoutLayoutParams = ViewGroup.MarginLayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                layoutLayoutParams.topMargin = bulletLinearLayout.context.dpToPx(16)
                layoutLayoutParams.marginStart = bulletLinearLayout.context.dpToPx(16)
                bulletLinearLayout.layoutParams = layoutLayoutParams
                bulletLinearLayout.orientation = LinearLayout.HORIZONTAL

                val bulletTextView = MaterialTextView(bulletLinearLayout.context)

                bulletTextView.text = "•"
                bulletTextView.textSize = 16f
                bulletLinearLayout.addView(bulletTextView)
                val lineTextView = MaterialTextView(bulletLinearLayout.context)
                lineTextView.text = cancellationLine
                lineTextView.textSize = 16f
                // A fixed 22dp line height sets the spacing between wrapped lines of the 16sp
                // text.
                lineTextView.lineHeight = lineTextView.context.dpToPx(22)
                val lineLayoutParams = ViewGroup.MarginLayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                // This start margin keeps the text clear of the bullet.
                lineLayoutParams.marginStart = lineTextView.context.dpToPx(16)
                lineTextView.layoutParams = lineLayoutParams
                bulletLinearLayout.addView(lineTextView)
                getCachedView(R.id.d1)?.let { (it as LinearLayout).addView(bulletLinearLayout) }
            }
    }

    /**
     * Returns the cached view if there is one, otherwise finds it in the fragment's view and
     * caches it; null is returned and nothing is cached when there is no view or no match, so a
     * missed id is searched again on every call.
     */
    fun getCachedView(id: Int): View? {
        viewCache[id]?.let { return it }
        val found = view?.findViewById<View>(id) ?: return null
        viewCache[id] = found
        return found
    }

    /**
     * The cache is emptied once the view is gone, so a recreated view never gets views from the
     * old hierarchy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache.clear()
    }
}
