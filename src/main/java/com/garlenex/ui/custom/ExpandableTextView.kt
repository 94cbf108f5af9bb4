package com.garlenex.ui.custom

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import com.google.android.material.textview.MaterialTextView

/**
 * Text that shows its first few lines, ending in an ellipsis, and the whole text once tapped; a
 * second tap collapses it again.
 */
class ExpandableTextView(context: Context, attrs: AttributeSet?) : MaterialTextView(context, attrs) {

    private val collapsedLines = 4
    private var expanded = false

    init {
        maxLines = collapsedLines
        ellipsize = TextUtils.TruncateAt.END
        setOnClickListener {
            expanded = !expanded
            maxLines = if (expanded) Int.MAX_VALUE else collapsedLines
        }
    }
}
