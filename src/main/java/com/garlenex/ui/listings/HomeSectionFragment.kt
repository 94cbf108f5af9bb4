/*
 * Lists every item of one home section in a grid. newInstance stores a title and a section type.
 * The observer of the activity's HomeViewModel sections picks the first section whose type matches
 * and sets an adapter for it. Event sections use EventsAdapter, which opens EventFragment on tap
 * and requests more items when binding near the end; category sections use EventCategoryAdapter.
 * Any other section type, or no match, leaves the list as it is.
 */
package com.garlenex.ui.listings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.R
import com.garlenex.model.rest.bean.Event
import com.garlenex.repository
import com.garlenex.ui.adapter.EventCategoryAdapter
import com.garlenex.ui.custom.StarringImageView
import com.garlenex.ui.detail.event.EventFragment
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.util.GenericViewHolder
import com.garlenex.util.applyBottomInsets
import com.garlenex.util.isSw600Dp
import com.garlenex.util.loadImage
import com.garlenex.util.setHtmlText

/**
 * Shows every item of one home section ("View All"): the events or categories the section holds
 * in the activity's HomeViewModel, loading more pages as the end comes into view.
 */
class HomeSectionFragment : GoldstarBaseFragment(R.layout.fragment_home_section) {

    companion object {
        private const val titleKey = "title"
        private const val sectionTypeKey = "sectionType"

        fun newInstance(title: String, sectionType: String) = HomeSectionFragment().apply {
            arguments = Bundle().apply {
                putString(titleKey, title)
                putString(sectionTypeKey, sectionType)
            }
        }
    }

    /**
     * The same activity-scoped view model as HomeFragment, so the section's loaded pages are
     * shared.
     */
    private val homeViewModel: HomeViewModel by viewModels({ requireActivity() }) {
        HomeViewModelFactory(repository)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Toolbar>(R.id.toolbar)?.apply {
            title = arguments?.getString(titleKey)
            setNavigationOnClickListener { activity?.onBackPressed() }
        }

        val list = view.findViewById<RecyclerView>(R.id.list)
        // The grid uses three columns when isSw600Dp is true, otherwise two.
        list.layoutManager = GridLayoutManager(context, if (isSw600Dp(context)) 3 else 2)
        list.applyBottomInsets()

        // Every new sections value builds a fresh adapter for the matched section, even when that
        // section did not change.
        homeViewModel.sections.observe(viewLifecycleOwner) { sections ->
            val sectionType = arguments?.getString(sectionTypeKey)
            // The type is compared with info.sectionType, and the first match wins.
            when (val section = sections?.firstOrNull { it.info.sectionType == sectionType }) {
                is ContentSection.Events -> list.adapter = EventsAdapter(section)
                is ContentSection.Categories -> list.adapter = EventCategoryAdapter(section.categories)
                else -> Unit
            }
        }
    }

    private fun openEvent(event: Event) {
        EventFragment.newInstance(event.selfLink, event.id).show(context, parentFragmentManager)
    }

    /**
     * The section's events as cards. Binding one of the last five asks the view model for the
     * next page, which is appended to the same list.
     */
    private inner class EventsAdapter(private val section: ContentSection.Events) : RecyclerView.Adapter<GenericViewHolder>() {

        /**
         * The count is read from section.events on each call, so it grows as pages are appended to
         * that list.
         */
        override fun getItemCount() = section.events.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = GenericViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.layout_item_event_card, parent, false)
        )

        override fun onBindViewHolder(holder: GenericViewHolder, position: Int) {
            val event = section.events[position]
            holder.itemView.findViewById<ImageView?>(R.id.D1)?.loadImage(event.imageUrl)
            holder.itemView.findViewById<TextView?>(R.id.d4)?.setHtmlText(event.title)
            holder.itemView.findViewById<TextView?>(R.id.j)?.text = event.getLocationNameWithVenueName(true)
            holder.itemView.findViewById<StarringImageView?>(R.id.P1)?.bindStar(event, event.starsCount, event.star)
            holder.itemView.setOnClickListener { openEvent(event) }

            // With 20 events, binding positions 15 to 19 requests more. count keeps the size from
            // before the request, so if the list grows from 20 to 40, 20 rows are inserted at
            // position 20. A callback that brings no new events notifies nothing.
            if (position >= itemCount - 5) {
                val count = itemCount
                homeViewModel.loadMoreContent(section) {
                    if (it.events.size > count) notifyItemRangeInserted(count, it.events.size - count)
                }
            }
        }
    }
}
