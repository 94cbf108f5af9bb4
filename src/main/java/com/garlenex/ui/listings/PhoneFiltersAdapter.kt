/*
 * Builds the phone filter screen as a fixed list of seven RecyclerView rows: a result count
 * header, categories, date presets, price, venues, neighborhoods and sort. Each row's position
 * doubles as its view type, so every section gets its own holder and layout. Binding reads facet
 * lists and the shared SelectedFacets object from facetsPresenter. When the user toggles a facet,
 * the adapter changes that object directly and then hands the whole object to the listener. The
 * expand flags and dateFilter are properties whose setters rebind only their own row, and only
 * while canNotify allows it.
 */
package com.garlenex.ui.listings

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import com.garlenex.R
import com.garlenex.helper.FontHelper
import com.garlenex.model.data.SelectedFacets
import com.garlenex.model.rest.hal.custom.FacetHalLink
import com.garlenex.ui.custom.SingleChoiceCheckBox
import com.garlenex.ui.listings.search.DatePickerPresenter.DateFilter
import com.garlenex.ui.listings.search.FacetsPresenter
import com.garlenex.util.GenericViewHolder
import com.garlenex.util.dpToPx
import com.garlenex.util.getTintedDrawable

/**
 * The context is used only to fetch the font. facetsPresenter supplies the facet lists and owns
 * the SelectedFacets instance that every section reads and mutates. listener receives each change.
 */
open class PhoneFiltersAdapter(context: Context?,
                               protected val facetsPresenter: FacetsPresenter,
                               protected val listener: OnFiltersClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Stays null until the font fetch completes. Check boxes created after that apply it, and the
     * nested FacetsAdapters receive whatever value it holds when their row is bound.
     */
    protected var typeface: Typeface? = null
    /**
     * Set only between attach and detach. canNotify and the see more scroll calls both depend on
     * it, so while it is null no row is refreshed or scrolled.
     */
    protected var recyclerView: RecyclerView? = null

    interface OnFiltersClickListener {
        fun onFilterGroupChanged(filterParent: ViewGroup)
        /**
         * Each call passes the same SelectedFacets instance that the adapter has already changed
         * in place, not a copy.
         */
        fun onSelectedFacetsChanged(selectedFacets: SelectedFacets)
        fun onDateFilterChanged(dateFilter: DateFilter)
        fun onDateRangeClicked(box: View?)
        fun onClearAllClicked()
    }



    init {
        // Once a font arrives, every row is rebound so existing text picks it up. A null result
        // leaves the default typeface and skips the rebind.
        FontHelper.fetchFont(context, "Open Sans") { typeface ->
            this.typeface = typeface

            if (typeface != null) {
                notifyDataSetChanged()
            }
        }
    }

    /**
     * These values are also adapter positions, because getItemViewType returns the position.
     * Screen order is therefore header 0, categories 1, date 2, price 3, venues 4, neighborhoods
     * 5, sort 6. extraViewType (7) serves as the item count.
     */
    companion object {
        val headerViewType = 0
        val categoriesViewType = 1
        val dateViewType = 2
        val priceViewType = 3
        val venuesViewType = 4
        val neighborhoodsViewType = 5
        val sortViewType = 6
        val extraViewType = 7
    }

    /**
     * The count is shown in the header at position 0. Assigning the current value does nothing, so
     * repeated updates with the same count cost no rebind.
     */
    var eventCount = 0
        set(value) {
            if (field != value) {
                field = value

                if (canNotify()) {
                    notifyItemChanged(0)
                }
            }
        }
    /**
     * When a section's expanded flag is true, its list is cut to this many facets. For example, 10
     * facets show only 4 (plus any selected ones merged in) and the button reads see_more; when
     * the flag is false all 10 show.
     */
    private val MINIMUM_LIST_ITEM_COUNT = 4
    var categoriesExpanded = true
        set(value) {
            if (field != value) {
                field = value
                notifyCategoriesChanged()
            }
        }
    /**
     * Assigning a different value rebinds the date row, which re-checks the matching preset. The
     * preset click handlers and the categories clear-all button both go through this setter.
     */
    var dateFilter = DateFilter.ALL
        set(value) {
            if (field != value) {
                field = value
                notifyDateChanged()
            }
        }
    /**
     * Shown on the date range button only while dateFilter is CUSTOM. Assigning it does not rebind
     * anything, so it must be set before the date row is next bound, for example before dateFilter
     * changes to CUSTOM.
     */
    var customDateText : String? = null
    var venuesExpanded = true
        set(value) {
            if (field != value) {
                field = value
                notifyVenuesChanged()
            }
        }
    var neighborhoodsExpanded = true
        set(value) {
            if (field != value) {
                field = value
                notifyNeighborhoodsChanged()
            }
        }
    var priceExpanded = true
        set(value) {
            if (field != value) {
                field = value
                notifyPriceChanged()
            }
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every holder comes from inflateHolder, which always builds a GenericViewHolder.
        bindItem(holder as GenericViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return inflateHolder(parent, viewType)
    }

    /**
     * Keeps the host list so the adapter can check its layout state and scroll it.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    /**
     * The view type constant serves as the position here because the two always match.
     */
    open fun notifyCategoriesChanged() {
        if (canNotify()) {
            notifyItemChanged(categoriesViewType)
        }
    }

    open fun notifyDateChanged() {
        if (canNotify()) {
            notifyItemChanged(dateViewType)
        }
    }

    open fun notifyVenuesChanged() {
        if (canNotify()) {
            notifyItemChanged(venuesViewType)
        }
    }

    open fun notifyNeighborhoodsChanged() {
        if (canNotify()) {
            notifyItemChanged(neighborhoodsViewType)
        }
    }

    open fun notifyPriceChanged() {
        if (canNotify()) {
            notifyItemChanged(priceViewType)
        }
    }

    /**
     * Covers positions 3, 4 and 5 (price, venues, neighborhoods). Categories at 1 and sort at 6
     * are not refreshed by this call.
     */
    open fun notifyFacetsChanged() {
        if (canNotify()) {
            notifyItemRangeChanged(priceViewType, 3)
        }
    }

    /**
     * Returns false when detached, and while the RecyclerView is computing layout. RecyclerView
     * throws if notified during a layout pass, which can happen when a setter runs from a listener
     * fired inside binding.
     */
    fun canNotify(): Boolean {
        return recyclerView?.run {
            !isComputingLayout
        } ?: false
    }

    /**
     * Price, venues and neighborhoods share one checkbox list layout. Since positions only run
     * from 0 to 6, each requested type has a layout here.
     */
    open fun inflateHolder(parent: ViewGroup, viewType: Int): GenericViewHolder {
        val layoutId = when (viewType) {
            headerViewType -> R.layout.list_filters_header
            categoriesViewType -> R.layout.list_filters_generic_single_choice_checkbox_layout
            dateViewType -> R.layout.list_filters_date_picker
            venuesViewType, neighborhoodsViewType, priceViewType -> R.layout.list_filters_generic_checkbox_layout
            sortViewType -> R.layout.list_filters_generic_radiobutton_layout
            else -> 0
        }

        return GenericViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))
    }

    /**
     * Seven rows, positions 0 to 6, one per section.
     */
    override fun getItemCount(): Int {
        return extraViewType
    }

    /**
     * Giving each position its own type means a holder built for one section is never rebound as
     * another.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    open fun bindItem(holder: GenericViewHolder, position: Int) {
        when (holder.itemViewType) {
            headerViewType -> {
                // The plural form is chosen from eventCount, and the same number fills the format
                // argument, e.g. 1 selects the singular string.
                holder.itemView?.findViewById<TextView>(R.id.headerResultsCount)
                        ?.text = holder.itemView.resources.getQuantityString(R.plurals.number_events, eventCount, eventCount)
            }
            categoriesViewType -> {
                // With no facets and nothing selected, only the items container and the see more
                // button are hidden. Unlike the other sections, the row itself stays visible.
                if (!facetsPresenter.hasCategoryFacets() && facetsPresenter.selectedFacets.categoryFacets.isEmpty()) {
                    holder.itemView?.findViewById<LinearLayout>(R.id.genericSingleChoiceItemsContainer)?.visibility = View.GONE
                    holder.itemView?.findViewById<TextView>(R.id.genericSingleChoiceSeeMoreButton)?.visibility = View.GONE
                }
                else {
                    setSectionVisible(holder.itemView, true)
                    holder.itemView?.findViewById<LinearLayout>(R.id.genericSingleChoiceItemsContainer)?.visibility = View.VISIBLE
                    holder.itemView?.findViewById<TextView>(R.id.genericSingleChoiceTitle)?.run {
                        setText(R.string.categories)
                    }
                    // The clear-all button resets the date filter through its setter, which
                    // rebinds the date row, before telling the listener. Clearing facets is left
                    // to the listener.
                    holder.itemView?.findViewById<TextView>(R.id.clearAllButton)?.run {
                        visibility = View.VISIBLE
                        setOnClickListener {
                            dateFilter = DateFilter.ALL
                            listener.onClearAllClicked()
                        }
                    }
                    holder.itemView?.findViewById<TextView>(R.id.genericSingleChoiceSeeMoreButton)?.visibility = View.VISIBLE
                    holder.itemView?.findViewById<LinearLayout>(R.id.genericSingleChoiceItemsContainer)?.run {
                        // The same holder is rebound on every change, so old check boxes are
                        // removed first; otherwise each bind would append another full set.
                        removeAllViews()
                    }

                    // If the flag is true and there are 10 facets, visibleItems is the first 4. If
                    // a selected facet sits at index 7, merging puts it in front, giving 5 boxes.
                    // The subList is a view of allFacets, but the merge copies it into a new list.
                    val allFacets = facetsPresenter.getCategoryFacets()
                    val visibleItems = if (categoriesExpanded) {
                        allFacets.subList(0, Math.min(allFacets.size, MINIMUM_LIST_ITEM_COUNT))
                    }
                    else {
                        allFacets
                    }
                    val mergedItems = mergeSelectedFacets(selectedFacets = facetsPresenter.selectedFacets.categoryFacets, allFacets = visibleItems)

                    mergedItems.forEach { item ->
                        holder.itemView.findViewById<LinearLayout>(R.id.genericSingleChoiceItemsContainer).addView(AppCompatCheckBox(holder.itemView.context).apply {
                            layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            text = item.title
                            context.dpToPx(8).let { padding -> setPadding(paddingLeft, padding, paddingRight, padding) }

                            setTextColor(Color.parseColor("#1a1a1a"))
                            // The facet rides on the view's tag so the shared change listener can
                            // tell which facet a box stands for.
                            tag = item
                            // The checked state is set before the listener is attached, so
                            // restoring it during bind sends no change report.
                            isChecked = facetsPresenter.selectedFacets.categoryFacets.contains(item)

                            this@PhoneFiltersAdapter.typeface?.run {
                                this@apply.typeface = this
                            }

                            // Checking box B adds its facet, then unchecks any checked sibling A.
                            // A's own listener removes A and reports once. hasChanged is then
                            // true, so B does not report a second time. Only when no sibling was
                            // unchecked does B report itself.
                            setOnCheckedChangeListener { view, isChecked ->
                                (view.tag as? FacetHalLink)?.run {
                                    if (isChecked) {
                                        facetsPresenter.selectedFacets.categoryFacets.add(this)
                                        val hasChanged = uncheckSiblings(view as? CompoundButton)

                                        if (!hasChanged) {
                                            listener.onSelectedFacetsChanged(facetsPresenter.selectedFacets)
                                        }
                                    } else {
                                        facetsPresenter.selectedFacets.categoryFacets.remove(this)
                                        listener.onSelectedFacetsChanged(facetsPresenter.selectedFacets)
                                    }
                                }
                            }
                        })
                    }

                    holder.itemView?.findViewById<TextView>(R.id.genericSingleChoiceSeeMoreButton)?.run {
                        // The see more button appears only when the full list is longer than four.
                        visibility = if (allFacets.size > MINIMUM_LIST_ITEM_COUNT) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                    }

                    holder.itemView?.findViewById<TextView>(R.id.genericSingleChoiceSeeMoreButton)?.run {
                        text = if (categoriesExpanded) {
                            resources.getString(R.string.see_more)
                        } else {
                            resources.getString(R.string.see_fewer)
                        }
                    }

                    holder.itemView?.findViewById<TextView>(R.id.genericSingleChoiceSeeMoreButton)?.run {
                        setOnClickListener {
                            // Flipping the flag rebinds this row through the property setter. When
                            // the list is shortened again, the view scrolls to this section so it
                            // does not leave the user further down the screen.
                            categoriesExpanded = !categoriesExpanded

                            if (categoriesExpanded) {
                                recyclerView?.scrollToPosition(holder.adapterPosition)
                            }
                        }
                    }
                }
            }
            sortViewType -> {
                setSectionVisible(holder.itemView, true)
                holder.itemView?.findViewById<TextView>(R.id.genericRadioTitle)?.run {
                    setText(R.string.sort)
                }

                holder.itemView?.findViewById<TextView>(R.id.genericRadioSeeMoreButton)?.visibility = View.GONE
                holder.itemView?.findViewById<RadioGroup>(R.id.genericRadioGroup)?.run {
                    removeAllViews()
                }

                holder.itemView?.findViewById<RadioGroup>(R.id.genericRadioGroup)?.run {
                    // The old group listener is dropped before boxes are rebuilt and checked, so
                    // restoring the current sort during bind does not report a change.
                    setOnCheckedChangeListener(null)
                }

                facetsPresenter.getSortFacets().forEach { item ->
                    holder.itemView?.findViewById<RadioGroup>(R.id.genericRadioGroup)?.addView(SingleChoiceCheckBox(holder.itemView.context).apply {
                        layoutParams = RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        text = item.title
                        // RadioGroup tracks its checked child by id, so each new box needs a
                        // unique one.
                        id = View.generateViewId()
                        context.dpToPx(8).let { padding -> setPadding(paddingLeft, padding, paddingRight, padding) }
                        setTextColor(Color.parseColor("#1a1a1a"))
                        tag = item
                        // The box whose facet equals the stored sort facet starts checked.
                        isChecked = facetsPresenter.selectedFacets.sortByFacet == item

                        this@PhoneFiltersAdapter.typeface?.run {
                            this@apply.typeface = this
                        }
                    })
                }

                holder.itemView?.findViewById<RadioGroup>(R.id.genericRadioGroup)?.run {
                    // The checked child's tagged facet becomes the sort facet; when checkedId is
                    // -1 the presenter's findSortByFacet result is used instead. Either way the
                    // listener receives the whole selection.
                    setOnCheckedChangeListener { group, checkedId ->
                        val radioButton = group.findViewById<View>(checkedId)
                       (radioButton.tag as? FacetHalLink)?.run {
                           facetsPresenter.selectedFacets.sortByFacet = if (checkedId != -1) {
                               this
                           }
                           else {
                               facetsPresenter.findSortByFacet()
                           }

                           listener.onSelectedFacetsChanged(facetsPresenter.selectedFacets)
                       }
                    }
                }

                // The group is relaid out on a later pass, after the new children have been added
                // during this bind.
                holder.itemView?.findViewById<RadioGroup>(R.id.genericRadioGroup)?.post { holder.itemView.findViewById<RadioGroup>(R.id.genericRadioGroup).requestLayout() }
            }
            dateViewType -> {
                holder.itemView?.findViewById<TextView>(R.id.selectDateRangeButton)?.run {
                    // The chevron is tinted and placed on the end side of the date range button.
                    setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, holder.itemView.context.getTintedDrawable(R.drawable.ic_chevron_right, holder.itemView.context.getColor(R.color.goldstar_blue)), null)
                }

                // Only TODAY, THIS_WEEKEND and NEXT_SEVEN_DAYS check a preset; ALL and CUSTOM
                // leave all three unchecked.
                checkDatePreset(holder.itemView, dateFilter)

                if (dateFilter == DateFilter.CUSTOM) {
                    holder.itemView?.findViewById<TextView>(R.id.selectDateRangeButton)?.run {
                        text = customDateText
                    }
                }
                else {
                    holder.itemView?.findViewById<TextView>(R.id.selectDateRangeButton)?.run {
                        text = resources.getString(R.string.select_dates)
                    }
                }

                holder.itemView?.findViewById<SingleChoiceCheckBox>(R.id.todayButton)?.run {
                    setOnClickListener { v ->
                        dateFilter = if (dateFilter == DateFilter.TODAY) {
                            DateFilter.ALL
                        } else {
                            DateFilter.TODAY
                        }

                        listener.onDateFilterChanged(this@PhoneFiltersAdapter.dateFilter)
                    }
                }

                holder.itemView?.findViewById<SingleChoiceCheckBox>(R.id.thisWeekendButton)?.run {
                    setOnClickListener { v ->
                        dateFilter = if (dateFilter == DateFilter.THIS_WEEKEND) {
                            DateFilter.ALL
                        } else {
                            DateFilter.THIS_WEEKEND
                        }

                        listener.onDateFilterChanged(this@PhoneFiltersAdapter.dateFilter)
                    }
                }

                holder.itemView?.findViewById<SingleChoiceCheckBox>(R.id.nextSevenDaysButton)?.run {
                    setOnClickListener { v ->
                        dateFilter = if (dateFilter == DateFilter.NEXT_SEVEN_DAYS) {
                            DateFilter.ALL
                        } else {
                            DateFilter.NEXT_SEVEN_DAYS
                        }

                        listener.onDateFilterChanged(this@PhoneFiltersAdapter.dateFilter)
                    }
                }

                holder.itemView?.findViewById<TextView>(R.id.selectDateRangeButton)?.run {
                    setOnClickListener {
                        // The clicked view is passed on, e.g. so the caller can anchor a picker to
                        // it.
                        listener.onDateRangeClicked(it)
                    }
                }
            }
            venuesViewType -> {
                // The whole row is hidden only when there are no venue facets and none are
                // selected. Existing selections keep the section visible so they can still be
                // unchecked.
                if (!facetsPresenter.hasVenueFacets() && facetsPresenter.selectedFacets.venueFacets.isEmpty()) {
                    setSectionVisible(holder.itemView, false)
                }
                else {
                    setSectionVisible(holder.itemView, true)
                    holder.itemView?.findViewById<TextView>(R.id.genericCheckboxTitle)?.run {
                        setText(R.string.venues)
                    }

                    val allFacets = facetsPresenter.getVenueFacets()
                    val visibleItems = if (venuesExpanded) {
                        allFacets.subList(0, Math.min(allFacets.size, MINIMUM_LIST_ITEM_COUNT))
                    }
                    else {
                        allFacets
                    }
                    val mergedItems = mergeSelectedFacets(selectedFacets = facetsPresenter.selectedFacets.venueFacets, allFacets = visibleItems)

                    holder.itemView?.findViewById<RecyclerView>(R.id.genericCheckboxRecyclerView)?.run {
                        // A fresh LinearLayoutManager is assigned on every bind of this row.
                        layoutManager = LinearLayoutManager(holder.itemView.context)
                    }

                    holder.itemView?.findViewById<RecyclerView>(R.id.genericCheckboxRecyclerView)?.run {
                        // The nested adapter receives the merged list and the shared selected
                        // venue list. Both of its callbacks forward the whole SelectedFacets, not
                        // the single facet.
                        adapter = FacetsAdapter(allFacets = mergedItems, selectedFacets = facetsPresenter.selectedFacets.venueFacets, typeface = typeface, listener = object : FacetsAdapter.OnFacetClickListener {
                            override fun onFacetSelected(facet: FacetHalLink) {
                                listener.onSelectedFacetsChanged(facetsPresenter.selectedFacets)
                            }

                            override fun onFacetDeselected(facet: FacetHalLink) {
                                listener.onSelectedFacetsChanged(facetsPresenter.selectedFacets)
                            }
                        })
                    }

                    holder.itemView?.findViewById<TextView>(R.id.genericCheckboxSeeMoreButton)?.run {
                        visibility = if (allFacets.size > MINIMUM_LIST_ITEM_COUNT) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                    }

                    holder.itemView?.findViewById<TextView>(R.id.genericCheckboxSeeMoreButton)?.run {
                        text = if (venuesExpanded) {
                            resources.getString(R.string.see_more)
                        } else {
                            resources.getString(R.string.see_fewer)
                        }
                    }

                    holder.itemView?.findViewById<TextView>(R.id.genericCheckboxSeeMoreButton)?.run {
                        setOnClickListener {
                            // Like the categories button: flipping the flag rebinds this row, and
                            // shortening the list scrolls back to the section.
                            venuesExpanded = !venuesExpanded

                            if (venuesExpanded) {
                                recyclerView?.scrollToPosition(holder.adapterPosition)
                            }
                        }
                    }
                }
            }
            priceViewType -> {
                // Same flow as venues, driven by price facets and priceExpanded.
                if (!facetsPresenter.hasPriceFacets() && facetsPresenter.selectedFacets.priceFacets.isEmpty()) {
                    setSectionVisible(holder.itemView, false)
                } else {
                    setSectionVisible(holder.itemView, true)
                    holder.itemView?.findViewById<TextView>(R.id.genericCheckboxTitle)?.run {
                        setText(R.string.price)
                    }

                    val allFacets = facetsPresenter.getPriceFacets()
                    val visibleItems = if (priceExpanded) {
                        allFacets.subList(0, Math.min(allFacets.size, MINIMUM_LIST_ITEM_COUNT))
                    }
                    else {
                        allFacets
                    }
                    val mergedItems = mergeSelectedFacets(selectedFacets = facetsPresenter.selectedFacets.priceFacets, allFacets = visibleItems)

                    holder.itemView?.findViewById<RecyclerView>(R.id.genericCheckboxRecyclerView)?.run {
                        layoutManager = LinearLayoutManager(holder.itemView.context)
                    }

                    holder.itemView?.findViewById<RecyclerView>(R.id.genericCheckboxRecyclerView)?.run {
                        adapter = FacetsAdapter(allFacets = mergedItems, selectedFacets = facetsPresenter.selectedFacets.priceFacets, typeface = typeface, listener = object : FacetsAdapter.OnFacetClickListener {
                            override fun onFacetSelected(facet: FacetHalLink) {
                                listener.onSelectedFacetsChanged(facetsPresenter.selectedFacets)
                            }

                            override fun onFacetDeselected(facet: FacetHalLink) {
                                listener.onSelectedFacetsChanged(facetsPresenter.selectedFacets)
                            }
                        })
                    }

                    holder.itemView?.findViewById<TextView>(R.id.genericCheckboxSeeMoreButton)?.run {
                        visibility = if (allFacets.size > MINIMUM_LIST_ITEM_COUNT) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                    }

                    holder.itemView?.findViewById<TextView>(R.id.genericCheckboxSeeMoreButton)?.run {
                        text = if (priceExpanded) {
                            resources.getString(R.string.see_more)
                        } else {
                            resources.getString(R.string.see_fewer)
                        }
                    }

                    holder.itemView?.findViewById<TextView>(R.id.genericCheckboxSeeMoreButton)?.run {
                        setOnClickListener {
                            priceExpanded = !priceExpanded

                            if (priceExpanded) {
                                recyclerView?.scrollToPosition(holder.adapterPosition)
                            }
                        }
                    }
                }
            }
            neighborhoodsViewType -> {
                // Same flow as venues, driven by neighborhood facets and neighborhoodsExpanded.
                if (!facetsPresenter.hasNeighborhoodFacets() && facetsPresenter.selectedFacets.neighborhoodFacets.isEmpty()) {
                    setSectionVisible(holder.itemView, false)
                }
                else {
                    setSectionVisible(holder.itemView, true)

                    holder.itemView?.findViewById<TextView>(R.id.genericCheckboxTitle)?.run {
                        setText(R.string.neighborhoods)
                    }

                    val allFacets = facetsPresenter.getNeighborhoodFacets()
                    val visibleItems = if (neighborhoodsExpanded) {
                        allFacets.subList(0, Math.min(allFacets.size, MINIMUM_LIST_ITEM_COUNT))
                    }
                    else {
                        allFacets
                    }
                    val mergedItems = mergeSelectedFacets(selectedFacets = facetsPresenter.selectedFacets.neighborhoodFacets, allFacets = visibleItems)

                    holder.itemView?.findViewById<RecyclerView>(R.id.genericCheckboxRecyclerView)?.run {
                        layoutManager = LinearLayoutManager(holder.itemView.context)
                    }

                    holder.itemView?.findViewById<RecyclerView>(R.id.genericCheckboxRecyclerView)?.run {
                        adapter = FacetsAdapter(allFacets = mergedItems, selectedFacets = facetsPresenter.selectedFacets.neighborhoodFacets, typeface = typeface, listener = object : FacetsAdapter.OnFacetClickListener {
                            override fun onFacetSelected(facet: FacetHalLink) {
                                listener.onSelectedFacetsChanged(facetsPresenter.selectedFacets)
                            }

                            override fun onFacetDeselected(facet: FacetHalLink) {
                                listener.onSelectedFacetsChanged(facetsPresenter.selectedFacets)
                            }
                        })
                    }

                    holder.itemView?.findViewById<TextView>(R.id.genericCheckboxSeeMoreButton)?.run {
                        visibility = if (allFacets.size > MINIMUM_LIST_ITEM_COUNT) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                    }

                    holder.itemView?.findViewById<TextView>(R.id.genericCheckboxSeeMoreButton)?.run {
                        text = if (neighborhoodsExpanded) {
                            resources.getString(R.string.see_more)
                        } else {
                            resources.getString(R.string.see_fewer)
                        }
                    }

                    holder.itemView?.findViewById<TextView>(R.id.genericCheckboxSeeMoreButton)?.run {
                        setOnClickListener {
                            neighborhoodsExpanded = !neighborhoodsExpanded

                            if (neighborhoodsExpanded) {
                                recyclerView?.scrollToPosition(holder.adapterPosition)
                            }
                        }
                    }
                }
            }
        }
    }

    protected fun checkDatePreset(view: View?,  preset: DateFilter) {
        view ?: return

        // Any previous preset is cleared first, so switching to ALL or CUSTOM leaves nothing
        // checked.
        view.findViewById<RadioGroup>(R.id.datePresetsRadioGroup).clearCheck()

        (when (preset) {
            DateFilter.TODAY -> view.findViewById<SingleChoiceCheckBox>(R.id.todayButton)
            DateFilter.THIS_WEEKEND -> view.findViewById<SingleChoiceCheckBox>(R.id.thisWeekendButton)
            DateFilter.NEXT_SEVEN_DAYS -> view.findViewById<SingleChoiceCheckBox>(R.id.nextSevenDaysButton)
            else -> null
        })?.isChecked = true
    }

    /**
     * Unchecks every other checked CompoundButton under the same parent and returns true if at
     * least one changed. A null button or parent returns false. Each uncheck fires that box's own
     * listener.
     */
    protected fun uncheckSiblings(button: CompoundButton?): Boolean {
        val parent = button?.parent as? ViewGroup
        var hasChanged = false

        if (parent != null) {
            for (i in 0 until parent.childCount) {
                val view = parent.getChildAt(i) as? CompoundButton

                if (view != null && view != button && view.isChecked) {
                    view.isChecked = false
                    hasChanged = true
                }
            }
        }

        return hasChanged
    }

    /**
     * Does nothing when the view is already in the requested state. Otherwise it also sets the
     * height to 0 or WRAP_CONTENT, so a hidden row takes no space. That step applies only when the
     * layout params are MarginLayoutParams, which RecyclerView item params are.
     */
    protected fun setSectionVisible(view: View?, isVisible: Boolean) {
        view ?: return

        val visibility = if (isVisible) {
            View.VISIBLE
        }
        else {
            View.GONE
        }

        if ((isVisible && view.visibility != View.VISIBLE) || (!isVisible && view.visibility != View.GONE)) {
            view.visibility = visibility
            (view.layoutParams as? ViewGroup.MarginLayoutParams)?.run {
                height = if (isVisible) {
                    ViewGroup.LayoutParams.WRAP_CONTENT
                } else {
                    0
                }

            }
            view.parent?.requestLayout()
        }
    }

    /**
     * Returns a new list and leaves both inputs unchanged; membership uses equals. Each missing
     * facet is inserted at index 0, so selected [X, Y] with visible [A, B] gives [Y, X, A, B].
     */
    protected fun mergeSelectedFacets(selectedFacets: List<FacetHalLink>, allFacets: List<FacetHalLink>): ArrayList<FacetHalLink> {
        // Selected facets missing from the given facets are put at the front of the list
        val mergedList = ArrayList(allFacets)

        selectedFacets.forEach { facet ->
            if (!mergedList.contains(facet)) {
                mergedList.add(0, facet)
            }
        }

        return mergedList
    }
}
