/*
 * An app bar that reads an optional background drawable from its own styleable attributes, then
 * builds one Toolbar in a fixed style with the same attribute set and adds it at full width. The
 * title property reads and writes that toolbar's title.
 */
package com.garlenex.ui.custom

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.Toolbar
import com.garlenex.R
import com.google.android.material.appbar.AppBarLayout

/**
 * Our custom toolbar.
 */
class GoldstarToolbar(context: Context, attrs: AttributeSet?) : AppBarLayout(context, attrs) {

  val toolbar: Toolbar

  var title: CharSequence?
    get() = toolbar.title
    set(value) { toolbar.title = value }

  init {
    if (attrs != null) {
      val a = context.obtainStyledAttributes(attrs, R.styleable.GoldstarToolbar, 0, 0)

      // Set a background.
      a.getDrawable(R.styleable.GoldstarToolbar_background)?.let {
        background = it
      }

      a.recycle()
    }

    // Create a toolbar and add it to this view
    toolbar = Toolbar(ContextThemeWrapper(context, R.style.Widget_Goldstar_Toolbar), attrs).apply {
      // The fixed id lets lookups by R.id.toolbar find this toolbar.
      id = R.id.toolbar
      fitsSystemWindows = false
    }
    addView(toolbar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
  }
}
