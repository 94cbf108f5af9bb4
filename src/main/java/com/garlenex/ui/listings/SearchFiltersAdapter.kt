/*
 * Renders the search filter list as headers, thin dividers, checkbox facet rows, "show more" links
 * and one radio group of date options. getItemViewType maps each FilterItem subtype to a view
 * type, onCreateViewHolder builds the matching views in code, and onBindViewHolder fills them from
 * the current item. User input goes from listeners set in the view holders to the top-level
 * handler functions, which read the item back by adapter position and report to the
 * OnClickListener passed in. selectedDate is shared state: binding reads it to check a radio
 * button, and the date handler writes it.
 */
package com.garlenex.ui.listings

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.util.dpToPx
import com.garlenex.util.getThemeDrawable
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.radiobutton.MaterialRadioButton
import com.google.android.material.textview.MaterialTextView
import com.garlenex.R

/**
 * Diffing is delegated to itemCallback, so submitList decides which rows rebind; onClickListener
 * receives checkbox changes, date choices and the navigation clicks.
 */
class SearchFiltersAdapter(
    val onClickListener: OnClickListener
) : ListAdapter<FilterItem, RecyclerView.ViewHolder>(itemCallback) {

    /**
     * View type codes; any item that is not a header, border, show-more or date group gets
     * viewTypeFilter, including items that are not facets, which then bind nothing.
     */
    private val viewTypeHeader = 1
    private val viewTypeBorder = 2
    private val viewTypeFilter = 3
    private val viewTypeShowMore = 4
    private val viewTypeDateGroup = 5

    /**
     * Chosen date filter, matched by equality when radio buttons are built and replaced by
     * onDateGroupChecked when a non-custom option is picked; starts as Anytime.
     */
    var selectedDate: FilterItem.Facet.Date = FilterItem.Facet.Date.Anytime()

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)

        return when (item) {
            is FilterItem.Header -> viewTypeHeader
            is FilterItem.Border -> viewTypeBorder
            is FilterItem.ShowMore -> viewTypeShowMore
            is FilterItem.DateGroup -> viewTypeDateGroup
            else -> viewTypeFilter
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Each root view is given MarginLayoutParams, so the bottom-margin update below can cast
        // its params.
        val holder = if (viewType == viewTypeHeader) {
            val headerView = MaterialTextView(parent.context).apply {
                textSize = 16f
                typeface = ResourcesCompat.getFont(context, 2131296257)
                letterSpacing = 0.015f
                layoutParams = ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }

            HeaderViewHolder(headerView)
        } else if (viewType == viewTypeBorder) {
            // Full-width divider one dp tall.
            val borderView = View(parent.context).apply {
                setBackgroundColor(parent.context.getColor(2131099691))
                layoutParams = ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    context.dpToPx(1)
                )
            }

            BorderViewHolder(borderView)
        } else if (viewType == viewTypeShowMore) {
            val textView = MaterialTextView(parent.context).apply {
                textSize = 16f
                typeface = ResourcesCompat.getFont(context, 2131296257)
                setTextColor(parent.context.getColor(2131100052))
                background = context.getThemeDrawable(R.attr.selectableItemBackground)
                layoutParams = ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }

            ShowMoreViewHolder(textView)
        } else if (viewType == viewTypeDateGroup) {
            // Starts empty; its radio buttons are rebuilt on every bind from the DateGroup's
            // filters.
            val radioGroup = RadioGroup(parent.context).apply {
                layoutParams = ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }

            DateGroupViewHolder(radioGroup)
        } else {
            // Filter row with the label first and the checkbox second; FilterViewHolder reads them
            // by these child indexes, so the order must be kept.
            val rootLayout = LinearLayout(parent.context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                layoutParams = ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }

            // Zero width with weight 1 lets the label take all the width the checkbox leaves.
            MaterialTextView(parent.context).apply {
                textSize = 16f
                layoutParams = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1f
                )
            }.let(rootLayout::addView)

            MaterialCheckBox(parent.context).let(rootLayout::addView)

            FilterViewHolder(rootLayout)
        }

        // Borders and show-more rows get 16 dp below them, every other row 8 dp.
        val itemSpacing = when (holder) {
            is BorderViewHolder -> holder.itemView.context.dpToPx(16)
            is ShowMoreViewHolder -> holder.itemView.context.dpToPx(16)
            else -> holder.itemView.context.dpToPx(8)
        }

        holder.itemView.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            bottomMargin = itemSpacing
        }

        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)

        // The casts rely on getItemViewType having picked the type from the same item; a filter
        // row whose item is not a Facet keeps whatever text and state its view held before.
        if (holder.itemViewType == viewTypeHeader) {
            (holder as HeaderViewHolder).titleView.text = (item as FilterItem.Header).text
        } else if (holder.itemViewType == viewTypeShowMore) {
            (holder as ShowMoreViewHolder).textView.text = (item as FilterItem.ShowMore).text
        } else if (holder.itemViewType == viewTypeFilter) {
            (holder as FilterViewHolder).run {
                if (item is FilterItem.Facet) {
                    // Setting the box to the item's own isSelected does not report a change,
                    // because onCheckedChanged acts only when the two values differ.
                    checkBox.isChecked = item.isSelected
                    labelView.text = item.name
                }
            }
        } else if (holder.itemViewType == viewTypeDateGroup) {
            (holder as DateGroupViewHolder).run {
                val radioGroup = this.radioGroup
                val filters = (item as FilterItem.DateGroup).dateFilters

                // Old buttons are dropped and new ids generated on each bind; the tag keeps each
                // button's Date filter so the checked-change handler can map an id back to it.
                radioGroup.removeAllViews()
                filters.forEach {
                    val id = View.generateViewId()
                    val isCustom = it is FilterItem.Facet.Date.Custom

                    MaterialRadioButton(holder.itemView.context).apply {
                        gravity = Gravity.CENTER_VERTICAL
                        layoutParams = ViewGroup.MarginLayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        textSize = 16f
                        this.id = id
                        tag = it
                        text = it.name
                        // Right-to-left layout draws the radio indicator on the right side instead
                        // of the left.
                        layoutDirection = View.LAYOUT_DIRECTION_RTL
                        textAlignment = View.TEXT_ALIGNMENT_TEXT_START
                        // Only the option equal to selectedDate starts checked; if none is equal,
                        // the group shows no selection.
                        isChecked = it == selectedDate

                        // Clears the left padding and keeps the other three sides.
                        setPadding(0, paddingTop, paddingRight, paddingBottom)

                        // The custom option gets its own font and colour, and a click on it
                        // reports onDateClick.
                        if (isCustom) {
                            typeface = ResourcesCompat.getFont(context, 2131296257)
                            setTextColor(context.getColor(2131100052))

                            setOnClickListener {
                                onCustomDateClicked(this@SearchFiltersAdapter, it)
                            }
                        }
                    }.also(radioGroup::addView)
                }

                // Every check change in the group goes to onDateGroupChecked, which ignores an
                // option equal to selectedDate.
                radioGroup.setOnCheckedChangeListener { group, checkedId ->
                    onDateGroupChecked(this@SearchFiltersAdapter, group, checkedId)
                }
            }
        }
    }

    /**
     * onFacetChanged carries checkbox toggles and chosen date options; the other four are raised
     * by show-more rows, and onDateClick also by the custom date option.
     */
    interface OnClickListener {
        fun onFacetChanged(facet: FilterItem.Facet, isChecked: Boolean)
        fun onDateClick()
        fun onCategoryClick()
        fun onVenueClick()
        fun onNeighborhoodClick()
    }

    /**
     * Listeners are attached once, at creation; the handlers look up the item by adapter position,
     * so a recycled holder reports on whatever item it shows now.
     */
    inner class FilterViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val labelView: TextView
        val checkBox: CheckBox

        init {
            val rootLayout = v as ViewGroup

            labelView = rootLayout.getChildAt(0) as TextView
            // A label tap toggles the checkbox, which then takes the same checked-change path as a
            // tap on the box.
            labelView.setOnClickListener { onLabelClicked(this, it) }

            checkBox = rootLayout.getChildAt(1) as CheckBox
            checkBox.setOnCheckedChangeListener { button, isChecked ->
                onCheckedChanged(this@SearchFiltersAdapter, this@FilterViewHolder, button, isChecked)
            }
        }
    }

    inner class HeaderViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        /**
         * Header rows are created as plain text views, so the item view itself is the title.
         */
        val titleView = itemView as TextView
    }

    inner class BorderViewHolder(v: View) : RecyclerView.ViewHolder(v)

    /**
     * The whole row is clickable; onItemClicked picks the listener method from the item's type.
     */
    inner class ShowMoreViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val textView = itemView as TextView

        init {
            itemView.setOnClickListener {
                onItemClicked(this@SearchFiltersAdapter, this, it)
            }
        }
    }

    inner class DateGroupViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val radioGroup: RadioGroup

        init {
            // The date group's root view is the RadioGroup itself.
            radioGroup = v as RadioGroup
        }
    }
}
