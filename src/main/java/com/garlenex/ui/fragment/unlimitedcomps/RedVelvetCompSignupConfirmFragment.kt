/*
 * Shows the confirmation step of signing up for a Red Velvet plan to claim a comp offer, with the
 * offer, price, billing fine print and chosen card. The offer and card come in through the
 * arguments set by create, and the user can swap the card through a payment-methods bottom sheet
 * that calls back into this fragment. Subscribing asks the host RedVelvetCompQueueActivity for a
 * plan id, purchases it in the background, then opens the event's detail screen with the comp
 * extras and finishes the host. setSubscribing keeps the button, the local spinner and the
 * activity's progress indicator in step, and that progress state is read again whenever the view
 * is rebuilt.
 */
package com.garlenex.ui.fragment.unlimitedcomps

import android.os.Build
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.ViewGroupCompat
import android.transition.AutoTransition
import android.transition.ChangeBounds
import android.transition.ChangeClipBounds
import android.transition.ChangeImageTransform
import android.transition.ChangeTransform
import android.transition.Slide
import android.transition.TransitionSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.model.rest.bean.CompOffer
import com.garlenex.model.rest.bean.CreditCard
import com.garlenex.model.rest.bean.RedVelvetPlan
import com.garlenex.ui.DetailActivity
import com.garlenex.ui.GoldstarBaseActivity
import com.garlenex.ui.RedVelvetCompQueueActivity
import com.garlenex.ui.paymentmethods.PaymentMethod
import com.garlenex.ui.paymentmethods.PaymentMethodsBottomSheetFragment
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.repository
import com.garlenex.ui.detail.event.EventFragment
import com.garlenex.util.DateUtil
import com.garlenex.util.HtmlCompat
import com.garlenex.util.LogUtil
import com.garlenex.util.async
import com.garlenex.util.loadImage

import java.util.Calendar

/**
 * Also serves as the bottom sheet's listener, so card picks and the empty-list case come back
 * here.
 */
class RedVelvetCompSignupConfirmFragment : GoldstarBaseFragment(R.layout.fragment_red_velvet_comp_signup_confirm), PaymentMethodsBottomSheetFragment.OnPaymentMethodSelectedListener {

    /**
     * Both are read from the arguments in onViewCreated; creditCard is later replaced or cleared
     * by the bottom-sheet callbacks.
     */
    private var compOffer: CompOffer? = null
    private var creditCard: CreditCard? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        analytics.trackScreenView(
                activity,
                Analytics.redVelvetCompsPaymentScreen
        )
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)

        // Reading here rather than keeping constructor values means a recreated fragment gets the
        // same offer and card back from its arguments.
        compOffer = arguments?.getParcelable(compKey)
        creditCard = arguments?.getParcelable(creditCardKey)

        // The name pairs this layout with the shared-element transition built in create, and the
        // group flag makes the whole layout animate as one unit rather than child by child.
        view?.findViewById<ConstraintLayout?>(R.id.compItem)?.let { ViewCompat.setTransitionName(it, "compLayout") }
        view?.findViewById<ConstraintLayout?>(R.id.compItem)?.let { ViewGroupCompat.setTransitionGroup(it, true) }

        view?.findViewById<ImageView?>(R.id.image)?.loadImage(compOffer?.image)

        view?.findViewById<TextView?>(R.id.event)?.text = HtmlCompat.fromHtml2(compOffer?.eventTitle)

        val compDate = DateUtil.instance.isoDateFormat().parse(compOffer?.showDate)
        view?.findViewById<TextView?>(R.id.showtime)?.text = "${DateUtil.instance.monthDayYearFormat().format(compDate)} at ${compOffer?.showTime}"

        view?.findViewById<TextView?>(R.id.venue)?.text = "${compOffer?.venueName}, ${compOffer?.venueCity}, ${compOffer?.venueState}"
        (activity as? RedVelvetCompQueueActivity)?.redVelvetResponse?.nextBillDate?.let { nextBillingDateString ->
            val nextBillingDate = DateUtil.instance.isoDateFormat().parse(nextBillingDateString)

            val cal = Calendar.getInstance()
            cal.time = nextBillingDate
            val currentCal = Calendar.getInstance()
            // Unless the billing date already falls in the next month, bill one month from today
            if (Math.abs(currentCal.get(Calendar.MONTH) - cal.get(Calendar.MONTH)) % 10 != 1) {
                cal.time = currentCal.time
                cal.add(Calendar.MONTH, 1)
            }
            val newNextBillDateString = DateUtil.instance.monthDayYearFormat().format(cal.time)
            view?.findViewById<TextView?>(R.id.finePrint)?.text = getString(R.string.comp_signup_fine_print, newNextBillDateString)
        }
        view?.findViewById<TextView?>(R.id.paymentMethod)?.setOnClickListener {
            // Because the listener is set to this fragment, the result arrives through
            // onPaymentMethodSelected or onPaymentMethodsEmpty rather than a return value.
            val bottomSheet = PaymentMethodsBottomSheetFragment.newInstance(0, false, null)
            bottomSheet.listener = this
            bottomSheet.show(parentFragmentManager, bottomSheet.javaClass.simpleName)
        }

        view?.findViewById<Button?>(R.id.subscribeButton)?.setOnClickListener {
            subscribeToRedVelvet()
        }

        // Restores the disabled, spinning state if a purchase is still running when the view is
        // recreated.
        setSubscribing((activity as? GoldstarBaseActivity)?.isProgressShown() ?: false)

        updatePaymentMethod()
    }

    /**
     * The price is requested again on each resume, and the callback only writes if the view still
     * exists. In the template the first $ is literal, so a price of 9.99 shows as $9.99.
     */
    override fun onResume() {
        super.onResume()
        (activity as? RedVelvetCompQueueActivity)?.getPrice { price ->
            view?.findViewById<TextView?>(R.id.price)?.text = "$${price}"
        }
    }

    override fun onPaymentMethodSelected(method: PaymentMethod?) {
        // A null selection keeps the card already shown.
        creditCard = method?.creditCard ?: creditCard
        updatePaymentMethod()
    }

    // No saved card is left: the one shown can no longer pay, as checkout drops its card then
    override fun onPaymentMethodsEmpty() {
        creditCard = null
        updatePaymentMethod()
    }

    /**
     * Redraws both the masked number and card-type text and the leading card icon from the current
     * creditCard, so every card change goes through here.
     */
    private fun updatePaymentMethod() {
        view?.findViewById<TextView?>(R.id.paymentMethod)?.text = HtmlCompat.fromHtml2("<b>${creditCard?.maskedNumber}</b><br>${creditCard?.cardType}")
        val cardDrawable = PaymentMethod.getCardIconForCard(creditCard)
        view?.findViewById<TextView?>(R.id.paymentMethod)?.setCompoundDrawablesRelativeWithIntrinsicBounds(cardDrawable, 0, 0, 0)
    }

    /**
     * Disables the button before any work so a second tap cannot start another purchase. A null
     * plan id from the activity ends in an exception, and any non-null id goes to the background
     * purchase.
     */
    private fun subscribeToRedVelvet() {
        this.setSubscribing(true)

        (activity as? RedVelvetCompQueueActivity)?.subscribe { planId ->
            when (planId) {
                null -> {
                    throw RuntimeException("Error with Red Velvet plan info, try again later.")
                }
                else -> {
                    async(this) {
                        // With no card selected, the id sent falls back to 0.
                        repository.purchaseRedVelvetPlan(
                                creditCard?.id ?: 0,
                                planId,
                                RedVelvetPlan.Source.UNLIMITED_COMPS
                        )
                        analytics.trackRedVelvetSignUp(
                                planId,
                                RedVelvetPlan.Source.UNLIMITED_COMPS.toString().toLowerCase()
                        )
                        Toast.makeText(
                                activity,
                                R.string.enjoy_red_velvet,
                                Toast.LENGTH_SHORT
                        ).show()

                        analytics.snowplow.trackEvent(Analytics.compSignedUpEvent)

                        // For example, event id 123 gives the base URL followed by /events/123,
                        // passed as the detail screen's href along with the comp show, offer and
                        // date extras.
                        val url = "${repository.getBaseUrl()}/events/${compOffer?.eventId}"
                        val bundledData = Bundle()
                        bundledData.putString(DetailActivity.hrefKey, url)
                        bundledData.putInt(DetailActivity.idKey, compOffer?.eventId ?: 0)
                        bundledData.putInt(EventFragment.compShowIdKey, compOffer?.showId ?: 0)
                        bundledData.putInt(EventFragment.compOfferIdKey, compOffer?.id ?: 0)
                        bundledData.putSerializable(EventFragment.eventTypeKey, EventFragment.EventType.RED_VELVET)
                        bundledData.putString(EventFragment.showDateKey, compOffer?.showDate)
                        bundledData.putString(EventFragment.showTimeKey, compOffer?.showTime)

                        // If the fragment has lost its activity by now, the block returns before
                        // starting the detail screen or finishing.
                        activity?.startActivity(
                                DetailActivity.Builder(activity ?: return@async)
                                        .extras(bundledData)
                                        .build()
                        )
                        activity?.finish()
                    }.onError {
                        // Only this path undoes setSubscribing(true), so the user can retry after
                        // the error alert.
                        LogUtil.e(fragmentTag, "Error signing up for RV", it)
                        this.setSubscribing(false)
                        showErrorAlert(
                                R.string.error_saving_red_velvet,
                                it
                        )
                    }
                }
            }
        }
    }

    /**
     * Drives all three progress signals from one flag, and the activity-wide one is what
     * onViewCreated reads back.
     */
    private fun setSubscribing(subscribing: Boolean) {
        view?.findViewById<Button?>(R.id.subscribeButton)?.isEnabled = !subscribing
        view?.findViewById<ProgressBar?>(R.id.subscribeProgressBar)?.visibility = if (subscribing) View.VISIBLE else View.GONE
        (activity as? GoldstarBaseActivity)?.let { if (subscribing) it.showProgress() else it.hideProgress() }
    }

    companion object {
        /**
         * These keys link create, which writes the arguments, to onViewCreated, which reads them.
         */
        private const val creditCardKey = "creditCard"
        private const val compKey = "comp"

        /**
         * Builds the fragment with its arguments and transitions already attached, so callers need
         * no other setup.
         */
        fun create(comp: CompOffer, creditCard: CreditCard): RedVelvetCompSignupConfirmFragment = RedVelvetCompSignupConfirmFragment().apply {
            val bundle = Bundle()
            bundle.putParcelable(creditCardKey, creditCard)
            bundle.putParcelable(compKey, comp)
            arguments = bundle

            // The Slide moves the scroll view and fine print in from the right, AutoTransition
            // handles the comp item and payment row, and the shared-element set animates bounds,
            // transform, clipping and image matrix of the "compLayout" element.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                enterTransition = TransitionSet()
                        .addTransition(Slide(Gravity.RIGHT).addTarget(R.id.scrollView).addTarget(R.id.finePrint))
                        .addTransition(AutoTransition().addTarget(R.id.compItem).addTarget(R.id.paymentMethod))
                sharedElementEnterTransition = TransitionSet()
                        .addTransition(ChangeBounds())
                        .addTransition(ChangeTransform())
                        .addTransition(ChangeClipBounds())
                        .addTransition(ChangeImageTransform())
            }
        }
    }
}
