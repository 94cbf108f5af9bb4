/*
 * Builds the FAQ screen. It adds a back button, hides the chrome on screens at least 720dp wide
 * and pads the scroll view for bottom insets. It turns two phrases in one body text into tappable
 * links. One link opens MainActivity with a deep link, and the other calls openSupportPage. It
 * also wires a help button that opens HelpFragment as a dialog, and fills a list with a fresh
 * EasyCancelFaqAdapter each time the view is created, so all expanded rows start collapsed again.
 */
package com.garlenex.ui.easycancel

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.R
import com.garlenex.ui.MainActivity
import com.garlenex.ui.custom.ClickableSpanCompat
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.ui.fragment.HelpFragment
import com.garlenex.util.applyBottomInsets
import com.garlenex.util.isSw720Dp

class EasyCancelFaqFragment : GoldstarBaseFragment(2131558509) {

    /**
     * The clicked view is passed in but not used.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun onHelpClicked(view: View) {
        // The dialog is shown through the parent fragment manager, tagged with the class name.
        HelpFragment().show(parentFragmentManager, HelpFragment::class.java.name)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        addBackButtonToToolbar()
        if (isSw720Dp(context)) hideChrome()

        requireView().findViewById<NestedScrollView>(R.id.nestedScrollView)?.applyBottomInsets()

        val bodyTextView = requireView().findViewById<TextView>(R.id.q9a9TextView)
        // ClickableSpans only receive taps when the TextView has LinkMovementMethod.
        bodyTextView?.movementMethod = LinkMovementMethod.getInstance()

        // Works on a spannable copy of the text, which replaces the original text at the end.
        val spans = SpannableString(bodyTextView?.text)
        val ticketStart = spans.indexOf("Your Tickets")
        // Here 12 is the length of "Your Tickets". If the phrase starts at index 40, the span
        // covers 40 to 52.
        val ticketEnd = ticketStart + 12
        if (ticketStart > -1 && ticketEnd > -1) {
            spans.setSpan(
                ClickableSpanCompat {
                    // The intent targets MainActivity directly and carries the tickets deep link
                    // as its data.
                    val intent = Intent(context, MainActivity::class.java)
                    intent.data = Uri.parse("tickets://tickets.example/shortcuts/my_tickets")
                    startActivity(intent)
                },
                ticketStart,
                ticketEnd,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
        }

        // The support link runs to the end of the text
        val supportStart = spans.indexOf("support.garlenex.com")
        // Ending at the text length means the link also covers any characters after the phrase.
        val supportEnd = spans.length
        if (supportStart > -1 && supportEnd > -1) {
            spans.setSpan(
                ClickableSpanCompat { openSupportPage() },
                supportStart,
                supportEnd,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
        }

        // The spans only take effect once this copy is set back on the view.
        bodyTextView?.text = spans

        requireView().findViewById<Button>(R.id.helpButton)?.setOnClickListener {
            onHelpClicked(it)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(context)
        // A new adapter is created here, so expanded states do not carry over when the view is
        // recreated.
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = EasyCancelFaqAdapter()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
