package com.garlenex.ui.custom

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.res.ResourcesCompat
import com.garlenex.R
import com.garlenex.model.rest.bean.Claim
import com.garlenex.util.HtmlCompat
import com.garlenex.util.dpToPx
import com.google.android.material.textview.MaterialTextView

/**
 * Populates claim text.
 */
class ClaimLayout(context: Context, attrs: AttributeSet? = null) : MaterialTextView(context, attrs) {
  init {
    // Set up the text style
    textSize = 14f
    typeface = ResourcesCompat.getFont(context, R.font.roboto_regular)
    // 24dp line height for 14sp text.
    setLineHeight(context.dpToPx(24))

    // 2dp padding at top and bottom only.
    val padding = context.dpToPx(2)
    setPadding(0, padding, 0, padding)
  }

  /**
   * Sets the text of this layout with the given claim and text to append to the end, if necessary
   *
   * @param claim The claim object representing this layout
   * @param fulfillmentType Text to append
   */
  fun setClaimText(claim: Claim, fulfillmentType: String) {
    // Don't append anything for Encore
    if (fulfillmentType == "Encore") {
      // An empty final argument leaves nothing appended. claim.quantity picks the plural form and
      // is also the first format argument.
      setText(HtmlCompat.fromHtml2(resources
        .getQuantityString(R.plurals.claim_text, claim.quantity, claim.quantity, claim.name, "")
      ))
    }

    // Append determined text for all others
    else {
      setText(HtmlCompat.fromHtml2(resources
        .getQuantityString(R.plurals.claim_text, claim.quantity, claim.quantity, claim.name, fulfillmentType)
      ))
    }
  }
}
