/*
 * Builds the checkout FAQ screen. The seating style and red velvet flag come from the arguments
 * that newInstance writes. The answer list is built in onViewCreated and handed once to a
 * FAQAdapter. A seating entry comes first when the style is known, followed by six fixed question
 * and answer pairs in a set order. The new ticket button opens a support ticket.
 */
package com.garlenex.ui.checkout

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.model.data.FAQItem
import com.garlenex.ui.adapter.FAQAdapter
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.util.applyBottomInsets
import com.garlenex.util.dpToPx
import com.garlenex.util.isSw720Dp

class CheckoutFAQFragment : GoldstarBaseFragment(R.layout.fragment_checkout_faq)
{
    override fun onResume() {
        super.onResume()

        // Runs on every resume, so returning to this screen logs the view again.
        analytics.trackScreenView(activity, Analytics.checkoutFaqScreen)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Pushes the button above the bottom system inset with an extra 16dp.
        requireView().findViewById<Button>(R.id.newTicketButton)?.let {
            it.applyBottomInsets(dpToPx(16), true)
        }

        // Chrome is shown first and then hidden on screens of at least 720dp width, so large
        // layouts end without it.
        showChrome()
        if (isSw720Dp(context)) hideChrome()

        val faqItems = ArrayList<FAQItem>()

        // Read with the same key newInstance writes. Without arguments this is null.
        val seatingStyle = arguments?.getSerializable("seatingStyle")

        // A null style also passes this check, so the seating entry is still added and the else
        // branch gives it an empty answer.
        if (seatingStyle != SeatingStyle.UNKNOWN)
        {
            val seatingQuestion = getString(R.string.checkout_faq_seating_question)

            var  seatingAnswer = when (seatingStyle)
            {
                SeatingStyle.ASSIGNED_IN_ADVANCE -> {
                    var baseAnswer = getString(R.string.seat_assignment_text_assigned_in_advance)

                    // For example, assigned seating with redVelvetSeating true yields the base
                    // text, a space, then the preselected red velvet sentence.
                    if (arguments?.getBoolean("redVelvetSeating") == true) {
                        baseAnswer += " ${getString(R.string.checkout_faq_seating_preselected_red_velvet)}"
                    }

                    baseAnswer
                }
                SeatingStyle.ON_ARRIVAL -> getString(R.string.seat_assignment_text_on_arrival)
                SeatingStyle.GENERAL_ADMISSION -> getString(R.string.seat_assignment_text_general_admission)
                SeatingStyle.NOT_APPLICABLE -> getString(R.string.seat_assignment_text_not_applicable)
                SeatingStyle.STANDING_ROOM_ONLY -> getString(R.string.seat_assignment_text_standing_room_only)
                else -> ""
            }

            faqItems.add(FAQItem(
                question = seatingQuestion,
                answer = seatingAnswer)
            )
        }

        // These entries appear for every seating style, in this order, after any seating entry.
        faqItems.add(FAQItem(
                question = getString(R.string.checkout_faq_details_right_question),
                answer = getString(R.string.checkout_faq_details_right_answer)
        ))

        faqItems.add(FAQItem(
                question = getString(R.string.checkout_faq_details_wrong_question),
                answer = getString(R.string.checkout_faq_details_wrong_answer)
        ))

        faqItems.add(FAQItem(
                question = getString(R.string.checkout_faq_details_where_question),
                answer = getString(R.string.checkout_faq_details_where_answer)
        ))

        faqItems.add(FAQItem(
                question = getString(R.string.faqs_which_card),
                answer = getString(R.string.faqs_which_card_answer)
        ))

        faqItems.add(FAQItem(
                question = getString(R.string.faqs_discounted_codes),
                answer = getString(R.string.faqs_discounted_codes_answer)
        ))

        faqItems.add(FAQItem(
                question = getString(R.string.faqs_what_is_a_premium_badge),
                answer = getString(R.string.faqs_what_is_a_premium_badge_answer)
        ))

        requireView().findViewById<RecyclerView>(R.id.faqRecyclerView)?.let {
            it.layoutManager = LinearLayoutManager(activity)
        }

        requireView().findViewById<RecyclerView>(R.id.faqRecyclerView)?.let {
            it.adapter = FAQAdapter(faqItems)
        }

        requireView().findViewById<Button>(R.id.newTicketButton)?.setOnClickListener {
            openNewTicket()
        }
    }


    override fun onDestroyView() {
            super.onDestroyView()
    }

    companion object {
        /**
         * Stores the enum as a Serializable and the flag as a Boolean under the keys onViewCreated
         * reads back.
         */
        fun newInstance(seatingStyle: SeatingStyle, redVelvetSeating: Boolean): CheckoutFAQFragment {
            val fragment = CheckoutFAQFragment()
            val args = Bundle()

            args.putSerializable("seatingStyle", seatingStyle)
            args.putBoolean("redVelvetSeating", redVelvetSeating)

            fragment.arguments = args

            return fragment
        }
    }

    /**
     * UNKNOWN is the one value that suppresses the seating FAQ entry.
     */
    enum class SeatingStyle {
        ASSIGNED_IN_ADVANCE,
        ON_ARRIVAL,
        GENERAL_ADMISSION,
        NOT_APPLICABLE,
        STANDING_ROOM_ONLY,
        UNKNOWN
    }
}
