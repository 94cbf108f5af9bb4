/*
 * Second onboarding page, listing suggested categories the user can mark. It tints the heading
 * text, then builds a CategoriesAdapter each time the view model's suggestedCategories emits a
 * non-null list. Row taps take one of two paths: guests toggle a local flag and tell the view
 * model, while other users toggle a real star through the heart's starring helper and keep the
 * returned star. Either path reports a newly selected row to this fragment. The fragment then
 * starts the parent's heart animation and, once per fragment instance, shows a confirmation
 * message and tracks an analytics event.
 */
package com.garlenex.ui.onboarding

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.model.data.SuggestedCategoryItem
import com.garlenex.ui.custom.StarringImageView
import com.garlenex.ui.custom.listener.OnItemClickListener
import com.garlenex.util.GenericViewHolder
import com.garlenex.util.HtmlCompat
import com.garlenex.util.getColor

class OnboardingCategoriesFragment : OnboardingChildFragment(R.layout.onboarding_fragment_categories) {

    /**
     * OnboardingChildFragment.onViewCreated passes this to the parent's progress indicator; 1
     * places this page after the days page, which uses 0.
     */
    override val pageIndex: Int = 1

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pleaseElaborate: TextView = requireView().findViewById(R.id.heading_text)
        val text = pleaseElaborate.text
        val spannable = SpannableString(text)
        // The heading text must contain " and we'll", because the coloured span runs from the
        // start of the text up to where that phrase begins.
        spannable.setSpan(
            ForegroundColorSpan(getColor(R.color.foreground_secondary)),
            0,
            text.indexOf(" and we'll"),
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        requireView().findViewById<TextView>(R.id.heading_text).text = spannable
        // The adapter is rebuilt on each emission, so rows always reflect the latest list, and
        // observing with viewLifecycleOwner stops updates once the view is destroyed.
        viewModel?.suggestedCategories?.observe(viewLifecycleOwner) {
            it ?: return@observe

            requireView().findViewById<RecyclerView>(R.id.recyclerView2)?.let { recyclerView ->
                recyclerView.adapter = CategoriesAdapter(it, this@OnboardingCategoriesFragment)
            }
        }
    }

    /**
     * Limits the selection message to at most once per fragment instance, however many rows are
     * picked.
     */
    private var notificationMessageDisplayed: Boolean = false

    override fun onItemClick(view: View?, position: Int) {
        super.onItemClick(view, position)
        persistSelectedCategoryMessage(position)
    }

    private fun persistSelectedCategoryMessage(position: Int) {
        if (notificationMessageDisplayed) return
        notificationMessageDisplayed = true
        parentOnboarding?.apply {
            // The category name is looked up by position in the current list; an out-of-range
            // position or a missing category gives null as the format argument.
            showMessage(
                HtmlCompat.fromHtml2(
                    getString(
                        R.string.you_have_selected_category,
                        viewModel?.suggestedCategories?.value?.getOrNull(position)?.category?.name
                    )
                )
            )
        }
        // The event is tracked only with the first message, because the early return above skips
        // both on later selections.
        analytics.trackCheckoutEvent(Analytics.userStarredSuggestedCategoriesEvent)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Declared inner so that binding and clicks read the fragment's viewModel property each time.
     */
    inner class CategoriesAdapter(
        categories: List<SuggestedCategoryItem>,
        val listener: OnItemClickListener
    ) : OnboardingAdapter<SuggestedCategoryItem>(categories) {
        override fun onBindViewHolder(holder: GenericViewHolder, position: Int) {
            val item = items[position]
            holder.itemView.findViewById<TextView>(R.id.item_label).text = item.category?.name
            holder.itemView.findViewById<StarringImageView>(R.id.heart)
                .bindStar(item.category, 0, item.star)
            // On bind, guests' selection comes from the stored isSelected flag; otherwise from
            // whether a star exists.
            updateSelection(
                if (viewModel?.isGuest == true) item.isSelected else item.star != null,
                holder.itemView.findViewById(R.id.heart),
                holder.itemView
            )

            holder.itemView.setOnClickListener { view ->
                if (viewModel?.isGuest == true) {
                    // A guest's selection lives only in the item's flag and the view model; no
                    // star is created.
                    item.isSelected = !item.isSelected
                    viewModel?.setCategorySelected(item, item.isSelected)
                    updateSelection(
                        item.isSelected,
                        holder.itemView.findViewById(R.id.heart),
                        holder.itemView
                    )
                    if (item.isSelected) {
                        // Only a selection is reported to the fragment, never a deselection.
                        listener.onItemClick(holder.itemView, position)
                    }
                } else {
                    // The callback flips the flag and stores whatever star the helper returns, so
                    // the next bind, which for non-guests checks star != null, shows the toggled
                    // state.
                    holder.itemView.findViewById<StarringImageView>(R.id.heart)?.starringHelper?.toggleStar(view.context) { star ->
                        item.isSelected = !item.isSelected
                        item.star = star
                        updateSelection(
                            item.isSelected,
                            holder.itemView.findViewById(R.id.heart),
                            holder.itemView
                        )
                        if (item.isSelected) {
                            listener.onItemClick(holder.itemView, position)
                        }
                    }
                }
            }
            // setOnClickListener switches clickability back on, so it is turned off afterwards and
            // taps on the heart reach the row handler.
            holder.itemView.findViewById<StarringImageView>(R.id.heart)
                .setOnClickListener(
                    null
                )
            holder.itemView.findViewById<StarringImageView>(R.id.heart).isClickable = false
        }
    }
}
