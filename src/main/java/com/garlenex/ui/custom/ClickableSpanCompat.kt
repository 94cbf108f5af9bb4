package com.garlenex.ui.custom

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * Clickable span that invokes the given listener and draws its text without an underline.
 */
class ClickableSpanCompat(private val onClickListener: (View) -> Unit) : ClickableSpan() {

  override fun onClick(widget: View) = onClickListener(widget)

  override fun updateDrawState(ds: TextPaint) {
    super.updateDrawState(ds)
    // Set after super, so the link colour is kept but the underline is dropped.
    ds.isUnderlineText = false
  }
}
