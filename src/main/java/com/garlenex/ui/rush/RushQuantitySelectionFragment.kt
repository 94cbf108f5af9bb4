package com.garlenex.ui.rush

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.garlenex.R
import com.google.android.material.bottomsheet.RushInnerFragmentBase
import com.google.android.material.button.MaterialButton

/**
 * Rush sheet for the number of tickets of the chosen show; picking a number holds the tickets.
 */
class RushQuantitySelectionFragment : RushInnerFragmentBase(R.layout.fragment_rush_quantity_selection) {

    companion object {
        fun newInstance(
            allowedQuantities: List<Int>,
            headerString: String,
            dismissable: Boolean,
            showFooter: Boolean
        ) = RushQuantitySelectionFragment().apply {
            arguments = Bundle().apply {
                putIntegerArrayList("allowedQuantities", ArrayList(allowedQuantities))
                putString("headerString", headerString)
                putBoolean("dismissable", dismissable)
                putBoolean("showFooter", showFooter)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments ?: Bundle()
        view.findViewById<TextView>(R.id.titleText).text = args.getString("headerString")

        // The close button shows only on a sheet that may be dismissed.
        view.findViewById<View>(R.id.closeButton).apply {
            visibility = if (args.getBoolean("dismissable")) View.VISIBLE else View.GONE
            setOnClickListener { activity?.onBackPressed() }
        }
        // The footer leads back to the showtimes; it is hidden when there is only one show.
        view.findViewById<View>(R.id.footerButton).apply {
            visibility = if (args.getBoolean("showFooter")) View.VISIBLE else View.GONE
            setOnClickListener { viewModel.returnToShowtimes() }
        }

        val quantities = view.findViewById<LinearLayout>(R.id.quantitiesLayout)
        quantities.removeAllViews()
        args.getIntegerArrayList("allowedQuantities")?.forEach { quantity ->
            quantities.addView(MaterialButton(view.context).apply {
                text = resources.getQuantityString(R.plurals.rush_ticket_count, quantity, quantity)
                setOnClickListener { viewModel.selectQuantity(quantity) }
            })
        }
    }
}
