/*
 * A link span whose click passes its URL to GeneralUtil.openUrlInCustomTab, using the widget's
 * context only when that context is an Activity.
 */
package com.garlenex.ui.custom

import android.app.Activity
import android.text.style.URLSpan
import android.view.View
import com.garlenex.util.GeneralUtil

class ChromeCustomTabURLSpan(url: String?) : URLSpan(url) {
  override fun onClick(widget: View) {
    GeneralUtil.openUrlInCustomTab(widget.context as? Activity, url)
  }
}
