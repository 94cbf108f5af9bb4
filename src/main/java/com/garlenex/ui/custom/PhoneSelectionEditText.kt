/*
 * Keeps the cursor out of the text up to and including the first space. A selection that lands
 * there is moved back to the last allowed position, or to the end when the recorded one was also
 * inside. Text without a space is left alone.
 */
package com.garlenex.ui.custom

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText

class PhoneSelectionEditText : TextInputEditText {
    var oldSelectionStart: Int = 0
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    // Keeps the cursor from being placed before the first space
    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        val spaceIndex = text?.indexOf(" ") ?: -1

        // With text "ab cd" the limit is 3, so a tap at 1 is rejected.
        if (selStart < spaceIndex + 1) {
            if (oldSelectionStart < spaceIndex + 1) {
                setSelection(length())
                oldSelectionStart = selectionStart
            } else {
                setSelection(Math.min(oldSelectionStart, length()))
            }
        } else {
            super.onSelectionChanged(selStart, selEnd)
            oldSelectionStart = selectionStart
        }

    }
}
