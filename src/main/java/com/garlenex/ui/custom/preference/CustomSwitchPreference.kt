/*
 * A switch preference that restyles its row each time the row is bound. The title's font, color
 * and size and the summary's font and color are applied only when they are non-null. The switch
 * thumb and track always get fixed tint lists. The setters only store values, so a row already
 * shown keeps its old look until it is bound again.
 */
package com.garlenex.ui.custom.preference

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.FontRes
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.res.ResourcesCompat
import androidx.preference.PreferenceViewHolder
import androidx.preference.SwitchPreferenceCompat
import com.garlenex.R

class CustomSwitchPreference(
    context: Context,
    attributeSet: AttributeSet? = null
) : SwitchPreferenceCompat(context, attributeSet) {

    @FontRes
    private var titleFontRes: Int? = null

    @FontRes
    private var summaryFontRes: Int? = null

    @ColorInt
    private var titleTextColor: Int? = null

    @ColorInt
    private var summaryTextColor: Int? = null

    /**
     * Applied through TextView.textSize, which treats the value as sp.
     */
    private var titleTextSize: Float? = null

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        // The base binding runs first so the styling below overrides what it set on the row.
        super.onBindViewHolder(holder)
        // The lookup is nullable, so a layout without a title view just skips the title styling.
        val title: TextView? = holder.itemView.findViewById(android.R.id.title)
        titleFontRes?.let { titleFontRes ->
            title?.typeface = ResourcesCompat.getFont(holder.itemView.context, titleFontRes)
        }
        titleTextColor?.let { textColor ->
            title?.setTextColor(textColor)
        }
        title?.let {
            titleTextSize?.let { textSize->
                it.textSize = textSize
            }
        }

        val summary: TextView? = holder.itemView.findViewById(android.R.id.summary)
        summaryFontRes?.let { summaryFontRes ->
            summary?.typeface = ResourcesCompat.getFont(holder.itemView.context, summaryFontRes)
        }
        summaryTextColor?.let { textColor ->
            summary?.setTextColor(textColor)
        }

        // The switch is looked up by the app's own id, so the tints apply only when the layout
        // uses that id.
        holder.itemView.findViewById<SwitchCompat>(R.id.switchWidget)?.let { switch->
            switch.thumbTintList = switch.context.getColorStateList(R.color.switch_thumb_tint)
            switch.trackTintList = switch.context.getColorStateList(R.color.switch_track_tint)
        }
    }

    fun setSummaryTextColor(@ColorInt color: Int?) {
        this.summaryTextColor = color
    }

    fun setTitleFontRes(@FontRes fontRes: Int?) {
        this.titleFontRes = fontRes
    }

    fun setTitleTextColor(@ColorInt color: Int?) {
        this.titleTextColor = color
    }

    fun setTitleTextSize(size: Float?) {
        this.titleTextSize = size
    }
}
