/*
 * Base RecyclerView adapter for onboarding choice lists. Subclasses supply the binding, while
 * every row is inflated from the same single-checkbox layout and wrapped in a GenericViewHolder.
 * updateSelection is the shared way rows show their chosen state: it changes the heart icon and
 * the card outline together so both stay in step.
 */
package com.garlenex.ui.onboarding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.R
import com.garlenex.ui.custom.StarringImageView
import com.garlenex.util.GenericViewHolder
import com.garlenex.util.dpToPx
import com.google.android.material.card.MaterialCardView

abstract class OnboardingAdapter<T>(
    val items: List<T>
) : RecyclerView.Adapter<GenericViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenericViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_checkbox_single, parent, false)
        return GenericViewHolder(view)
    }

    fun updateSelection(
        isSelected: Boolean,
        heart: StarringImageView,
        parent: View
    ) {
        // Update the StarringImageView based on the selection state.
        heart.onStarToggled(null, isSelected)
        heart.visibility = if (isSelected) View.VISIBLE else View.GONE
        (parent as? MaterialCardView)?.let {
            if (isSelected) {
                it.strokeWidth =
                    it.context.dpToPx(1)
                it.strokeColor = it.context.getColor(R.color.goldstar_primary)
            } else {
                // A zero width hides the outline on deselection, and the colour is reset as well,
                // so a later selection sets both again.
                it.strokeWidth = 0
                it.strokeColor = -1
            }
        }
    }
}
