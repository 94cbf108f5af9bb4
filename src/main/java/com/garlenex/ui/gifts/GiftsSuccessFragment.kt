/*
 * Shows the order confirmation: a greeting built from the cardholder's first name and, once the
 * view model publishes it, the order number, with a font applied from the number to the end of the
 * text. Both the Done button and the back gesture finish the hosting activity instead of returning
 * to earlier steps of the flow.
 */
package com.garlenex.ui.gifts

import android.app.Activity
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.TypefaceSpanCompat
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.res.ResourcesCompat
import com.garlenex.R
import com.garlenex.util.applyBottomInsets

class GiftsSuccessFragment : GiftsChildFragment(2131558519) {

    /**
     * The callback is enabled from creation, so back is always intercepted on this screen.
     */
    override val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            activity?.finish()
        }
    }

    private val titleLazy = lazy { getString(R.string.confirmation) }

    override val title: String
        get() = titleLazy.value

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)  {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.Z1)?.applyBottomInsets()

        // Only the text before the first space is used, so "Ann Lee" yields "Ann"; a null name
        // passes null to the format.
        requireView().findViewById<TextView>(R.id.r7)?.text = getString(
            2131887385,
            viewModel.cardholderName?.split(" ")?.firstOrNull()
        )

        requireView().findViewById<Button>(R.id.Z1)?.setOnClickListener { onDoneClick(it) }

        // Nothing is written until a non-null order number arrives.
        viewModel.orderNumber.observe(viewLifecycleOwner) { orderNumber ->
            if (orderNumber != null) {
                val text = getString(R.string.your_order_number_is, orderNumber)
                val spannable = SpannableString(text)
                // Styles the text from the order number to the end
                val range = spannable.indexOf(orderNumber.toString()) until spannable.length + 1

                // Because of the length + 1 bound, range.last equals the text length. For a
                // 30-character text with the number at index 22, the span covers 22 up to 30,
                // which is through the last character.
                spannable.setSpan(
                    TypefaceSpanCompat(
                        ResourcesCompat.getFont(
                            view.context,
                            2131296257
                        )
                    ),
                    range.first,
                    range.last,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )

                requireView().findViewById<TextView>(R.id.B4)?.text = spannable
            }
        }
    }

    private fun onDoneClick(view: View) {
        activity?.finish()
    }

}
