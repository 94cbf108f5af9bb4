/*
 * Declares a radio button, so only one choice can be checked, with the theme's checkboxStyle as
 * its default style.
 */
package com.garlenex.ui.custom

import android.content.Context
import androidx.appcompat.widget.AppCompatRadioButton
import android.util.AttributeSet
import com.garlenex.R

class SingleChoiceCheckBox @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        AppCompatRadioButton(context, attrs, R.attr.checkboxStyle)
