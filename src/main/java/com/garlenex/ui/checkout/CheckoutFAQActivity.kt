/*
 * Shows a help screen of question and answer items, where only the first, seating item depends on
 * how the screen was opened. The Builder puts a seating style and an optional red velvet flag into
 * the intent, and onCreate reads them back under the same keys, so both sides must change
 * together. The rest of the list is fixed text, shown through FAQAdapter in a vertical list, with
 * a button that opens the support page.
 */
package com.garlenex.ui.checkout

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.model.data.FAQItem
import com.garlenex.ui.GoldstarBaseActivity
import com.garlenex.ui.adapter.FAQAdapter
import com.garlenex.util.SupportLinkClickable

class CheckoutFAQActivity : GoldstarBaseActivity(R.layout.activity_checkout_faq) {

    /**
     * Passed through the intent as a Serializable extra, which every Kotlin enum supports.
     */
    enum class SeatingStyle {
        ASSIGNED_IN_ADVANCE, ON_ARRIVAL, GENERAL_ADMISSION, NOT_APPLICABLE, STANDING_ROOM_ONLY, UNKNOWN
    }

    /**
     * Both getters call findViewById on each access and return null if the layout lacks the id.
     */
    private val recyclerView: RecyclerView? get() = findViewById(R.id.recyclerView)
    private val emailCustomerService: Button? get() = findViewById(R.id.emailCustomerService)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        analytics.trackScreenView(this, Analytics.checkoutFaqScreen)

        setupToolbar(true, title = getString(R.string.title_help))

        val faqItems = ArrayList<FAQItem>()
        // The safe cast yields null when the extra is absent or not a SeatingStyle, which lands in
        // the else branch below.
        val seatingStyle = intent.getSerializableExtra("seatingStyle") as? SeatingStyle
        // A missing seating style still gets the seat assignment entry, with empty text
        if (seatingStyle != SeatingStyle.UNKNOWN) {
            var seatAssignmentMsg: String
            // UNKNOWN never reaches here, and only ASSIGNED_IN_ADVANCE can get the red velvet
            // sentence appended after a space.
            when (seatingStyle) {
                CheckoutFAQActivity.SeatingStyle.ON_ARRIVAL -> seatAssignmentMsg = getString(R.string.seat_assignment_text_on_arrival)
                CheckoutFAQActivity.SeatingStyle.ASSIGNED_IN_ADVANCE -> {
                    seatAssignmentMsg = getString(R.string.seat_assignment_text_assigned_in_advance)
                    if (intent.getBooleanExtra("redVelvetSeating", false)) {
                        seatAssignmentMsg += " " + (getString(R.string.checkout_faq_seating_preselected_red_velvet))
                    }
                }
                CheckoutFAQActivity.SeatingStyle.GENERAL_ADMISSION -> seatAssignmentMsg = getString(R.string.seat_assignment_text_general_admission)
                CheckoutFAQActivity.SeatingStyle.STANDING_ROOM_ONLY -> seatAssignmentMsg = getString(R.string.seat_assignment_text_standing_room_only)
                CheckoutFAQActivity.SeatingStyle.NOT_APPLICABLE -> seatAssignmentMsg = getString(R.string.seat_assignment_text_not_applicable)
                else -> seatAssignmentMsg = ""
            }
            faqItems.add(FAQItem(getString(R.string.checkout_faq_seating_question), seatAssignmentMsg))
        }
        // These six entries are always added, in this order, after any seating entry.
        faqItems.add(FAQItem(getString(R.string.seat_number_title), getString(R.string.seat_number_text)))
        faqItems.add(FAQItem(getString(R.string.seat_view_title), getString(R.string.seat_view_text)))
        faqItems.add(FAQItem(getString(R.string.seat_grouping_title), getString(R.string.seat_grouping_text)))
        faqItems.add(FAQItem(getString(R.string.give_to_friend_title), getString(R.string.give_to_friend_text)))
        faqItems.add(FAQItem(getString(R.string.handicap_seating_title), getString(R.string.handicap_seating_text)))
        faqItems.add(FAQItem(getString(R.string.refund_title), getString(R.string.refund_text)))

        recyclerView?.layoutManager = LinearLayoutManager(this)
        recyclerView?.adapter = FAQAdapter(faqItems)
        emailCustomerService?.setOnClickListener { SupportLinkClickable.openSupportPage(it) }
    }

    companion object

    /**
     * Each with-method changes the same Intent and returns this, so calls chain; build returns
     * that Intent itself, and skipping withSeatingStyle leaves the style extra absent.
     */
    class Builder(c: Context) {
        private val intent: Intent = Intent(c, CheckoutFAQActivity::class.java)

        fun withSeatingStyle(style: SeatingStyle): Builder {
            intent.apply {
                putExtra("seatingStyle", style)
            }
            return this
        }

        fun withRedVelvetSeating(): Builder {
            intent.apply {
                putExtra("redVelvetSeating", true)
            }
            return this
        }

        fun build(): Intent {
            return intent
        }
    }
}
