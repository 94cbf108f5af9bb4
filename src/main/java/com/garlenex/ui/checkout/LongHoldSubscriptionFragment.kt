/*
 * Shows a long-hold subscription offer built from a PremiumProduct passed in the fragment
 * arguments. newInstance stores the product in a Bundle and baseProduct reads it back, so the
 * fragment must be created through newInstance before its view exists. onViewCreated fills three
 * text views from string resources formatted with the product's hold hours, monthly price, signup
 * points and point multiplier, sets a medium font over part of the description, and makes one
 * image view call dismiss() on click.
 */
package com.garlenex.ui.checkout

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.TypefaceSpanCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.garlenex.R
import com.garlenex.model.rest.bean.PremiumProduct
import com.garlenex.ui.fragment.GoldstarBaseFragment

class LongHoldSubscriptionFragment : GoldstarBaseFragment(R.layout.long_hold_subscription_fragment) {
    /**
     * Read from the arguments on every access, and throws if the arguments or the product entry
     * are missing.
     */
    val baseProduct: PremiumProduct
        get() = requireArguments().getParcelable(EXTRA_BASE_PRODUCT)!!

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        val holdHoursValue = baseProduct.holdHours

        requireView().findViewById<TextView>(R.id.L2)?.text = getString(R.string.long_hold_subscription_header, holdHoursValue)

        val descriptionText = getString( R.string.long_hold_subscription_description, holdHoursValue, baseProduct.monthlyPrice)
        val spannableDescriptionText: Spannable = SpannableStringBuilder(descriptionText)
        // The medium-font span starts at the first occurrence of the hold-hours number and ends
        // just after the first "Hold", matched case-insensitively; for example, with 48 hours and
        // text "...48-hour Hold...", it covers "48-hour Hold".
        val startIndex = spannableDescriptionText.indexOf(baseProduct.holdHours.toString(), ignoreCase = false)
        val endIndex = spannableDescriptionText.indexOf("Hold", ignoreCase = true) + "Hold".length
        // INCLUSIVE_EXCLUSIVE means text inserted at the span's start takes the medium font, while
        // text inserted at its end does not.
        spannableDescriptionText.setSpan(
                TypefaceSpanCompat(ResourcesCompat.getFont(view.context, R.font.font_gotham_medium)),
                startIndex,
                endIndex,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(R.id.k8)?.text = spannableDescriptionText

        val bulletList = listOf(
                getString(R.string.long_hold_subscription_benefits_item_one, holdHoursValue),
                getString(R.string.long_hold_subscription_benefits_item_two, baseProduct.signupPoints),
                getString(R.string.long_hold_subscription_benefits_item_three),
                getString(R.string.long_hold_subscription_benefits_item_four, baseProduct.pointMultiplier)
        )
        // The four benefit strings are joined into one plain string, one benefit per line.
        val spannableBulletList = bulletList.joinToString(separator = "\n")
        requireView().findViewById<TextView>(R.id.E)?.text = spannableBulletList

        view.findViewById<ImageView>(R.id.r0)?.setOnClickListener { dismiss() }
    }

    companion object {
        private const val EXTRA_BASE_PRODUCT = "baseProduct"

        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment LongHoldSubscriptionFragment.
         */
        fun newInstance(baseProduct: PremiumProduct): LongHoldSubscriptionFragment {
            return LongHoldSubscriptionFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(EXTRA_BASE_PRODUCT, baseProduct)
                }
            }
        }
    }
}
