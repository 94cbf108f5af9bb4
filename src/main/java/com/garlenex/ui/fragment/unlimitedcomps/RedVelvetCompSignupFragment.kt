/*
 * Shows one comp offer taken from the fragment arguments and leads the user through choosing a
 * payment card to the confirm step. newInstance stores the offer under argumentKey and sets the
 * slide and shared-element transitions. onViewCreated reads the offer back, fills the image,
 * title, date and venue, and names the comp item view so it can travel as a shared element. The
 * payment button opens a bottom sheet with this fragment as its listener. A chosen credit card
 * makes onPaymentMethodSelected replace this fragment with the confirm fragment on the back stack,
 * while onResume fills the header with a price fetched from the host activity.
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
import android.widget.TextView

import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.model.rest.bean.CompOffer
import com.garlenex.ui.RedVelvetCompQueueActivity
import com.garlenex.ui.paymentmethods.PaymentMethod
import com.garlenex.ui.paymentmethods.PaymentMethodsBottomSheetFragment
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.util.DateUtil
import com.garlenex.util.HtmlCompat
import com.garlenex.util.loadImage

class RedVelvetCompSignupFragment : GoldstarBaseFragment(R.layout.fragment_red_velvet_comp_signup), PaymentMethodsBottomSheetFragment.OnPaymentMethodSelectedListener {

    private var compOffer: CompOffer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        analytics.trackScreenView(activity, Analytics.compSignupScreen)
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        // Reads what newInstance stored under argumentKey; the offer stays null when the fragment
        // was made without arguments.
        compOffer = arguments?.getParcelable<CompOffer>(argumentKey)

        // The name set here is read back in onPaymentMethodSelected as the shared-element name,
        // and the transition group flag lets the layout animate as one piece rather than child by
        // child.
        ViewCompat.setTransitionName(requireView().findViewById<ConstraintLayout>(R.id.compItem), "compLayout")
        ViewGroupCompat.setTransitionGroup(requireView().findViewById<ConstraintLayout>(R.id.compItem), true)

        requireView().findViewById<ImageView>(R.id.image)?.loadImage(compOffer?.image)
        requireView().findViewById<TextView>(R.id.event)?.let {
            it.text = HtmlCompat.fromHtml2(compOffer?.eventTitle)
        }

        // The ISO date string becomes a Date, which is then printed in month-day-year form and
        // joined with showTime by " at ".
        val date = DateUtil.instance.isoDateFormat().parse(compOffer?.showDate)
        requireView().findViewById<TextView>(R.id.showtime)?.let {
            it.text = "${DateUtil.instance.monthDayYearFormat().format(date)} at ${compOffer?.showTime}"
        }
        requireView().findViewById<TextView>(R.id.venue)?.let {
            it.text = "${compOffer?.venueName}, ${compOffer?.venueCity}, ${compOffer?.venueState}"
        }

        // The sheet reports back through the listener set below, so a choice reaches
        // onPaymentMethodSelected on this fragment.
        requireView().findViewById<Button>(R.id.paymentMethodButton)?.setOnClickListener {
            PaymentMethodsBottomSheetFragment
                    .newInstance(0, false, null)
                    .apply {
                        listener = this@RedVelvetCompSignupFragment
                    }
                    .let { sheet -> sheet.show(parentFragmentManager, sheet.javaClass.simpleName) }
        }
    }

    override fun onResume() {
        super.onResume()
        (activity as? RedVelvetCompQueueActivity)?.getPrice { price ->
            view?.findViewById<TextView>(R.id.topHeader)?.let {
                it.text = getString(R.string.comp_not_a_member, price)
            }
        }
    }

    override fun onPaymentMethodSelected(method: PaymentMethod?) {
        // Moves on only when the chosen method carries a credit card and an offer was loaded, and
        // otherwise ignores the selection; the comp item is shared under the name set in
        // onViewCreated, and the back stack entry lets Back return to this screen.
        method?.creditCard?.let {cc ->
            compOffer?.let {co ->
                RedVelvetCompSignupConfirmFragment.create(co, cc).let { fragment ->
                    parentFragmentManager.beginTransaction().let {ft->
                        ft.addSharedElement(requireView().findViewById<ConstraintLayout>(R.id.compItem),
                                ViewCompat.getTransitionName(requireView().findViewById<ConstraintLayout>(R.id.compItem))!!)
                                ?.replace(R.id.container, fragment)
                                ?.addToBackStack(null)
                                ?.commit()
                    }
                }
            }
        }
    }

    // The sheet's report that no saved card is left: this step holds no chosen card yet
    override fun onPaymentMethodsEmpty() = Unit

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Bundle key that newInstance writes and onViewCreated reads.
         */
        val argumentKey = "comp"

        // The comp offer in RedVelvetCompQueueActivity's intent (its Builder.setOffer)
        val EXTRA_COMP = "compOffer"

        fun newInstance(comp: CompOffer): RedVelvetCompSignupFragment {

            val arguments = Bundle()
            arguments.putParcelable(argumentKey, comp)

            val fragment = RedVelvetCompSignupFragment()
            fragment.arguments = arguments

            // Below API 21 the fragment is returned with no transitions set.
            if (Build.VERSION.SDK_INT >= 21) {
                // With overlap off, this fragment's enter or return transition waits for the other
                // fragment's exit to finish.
                fragment.allowEnterTransitionOverlap = false
                fragment.allowReturnTransitionOverlap = false

                // The scroll view and noThanksButton slide in from the right while the two curtain
                // views animate in place.
                fragment.enterTransition = TransitionSet()
                        .addTransition(Slide(Gravity.RIGHT)
                                .addTarget(R.id.scrollView)
                                .addTarget(R.id.noThanksButton))
                        .addTransition(AutoTransition()
                                .addTarget(R.id.leftCurtain)
                                .addTarget(R.id.rightCurtain))

                // The shared comp item animates its bounds, transform, clip bounds and image
                // matrix.
                fragment.sharedElementEnterTransition = TransitionSet()
                        .addTransition(ChangeBounds())
                        .addTransition(ChangeTransform())
                        .addTransition(ChangeClipBounds())
                        .addTransition(ChangeImageTransform())

                // On leaving, the views slide out to the left while the curtains animate as on
                // entry.
                fragment.exitTransition = TransitionSet()
                        .addTransition(Slide(Gravity.LEFT))
                        .addTransition(AutoTransition()
                                .addTarget(R.id.leftCurtain)
                                .addTarget(R.id.rightCurtain))
            }

            return fragment
        }
    }
}
