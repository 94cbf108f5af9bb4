/*
 * Shows the sort methods of the parent fragment's ListingsViewModel as radio buttons in a bottom
 * sheet and writes the chosen one back to that view model. Each time sortMethods emits, the radio
 * group is emptied and refilled, the button whose tag equals sortMethodId starts checked, and a
 * checked-change listener is attached. Picking a method other than the current one calls
 * applySort, which tracks it, stores it, reloads listings and closes the sheet.
 */
package com.garlenex.ui.listings

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioGroup
import androidx.fragment.app.viewModels
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.SnowplowUtil
import com.garlenex.app
import com.garlenex.repository
import com.garlenex.util.dpToPx
import com.garlenex.util.setVerticalPadding
import com.google.android.material.bottomsheet.GoldstarBottomSheetFragment
import com.google.android.material.radiobutton.MaterialRadioButton

class SortPickerFragment : GoldstarBottomSheetFragment(R.layout.fragment_sort_picker) {

    // Shared with the parent fragment so the chosen sort applies to its listings
    val viewModel: ListingsViewModel by viewModels(
        ownerProducer = { requireParentFragment() },
        factoryProducer = { ListingsViewModelFactory(app, repository, analytics) }
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The observer follows viewLifecycleOwner, so rebuilds stop once the sheet's view is
        // destroyed; if sortMethods is null nothing is observed and the group stays empty.
        viewModel.sortMethods?.observe(viewLifecycleOwner, { sortMethods ->
            sortMethods?.let{
                // Clearing first stops a repeated emission from adding a second set of buttons.
                getView()?.findViewById<RadioGroup>(R.id.sort_radio_group)?.removeAllViews()

                for (sortMethod in sortMethods) {

                    val sortRadioButton = MaterialRadioButton(view.context).apply {
                        text = sortMethod.label
                        // The listener reads this tag back to learn which method was picked.
                        tag = sortMethod.name
                        textSize = 16f
                        layoutDirection = View.LAYOUT_DIRECTION_RTL
                        setVerticalPadding(dpToPx(8))
                        if (sortMethod.name == viewModel.sortMethodId) {
                            isChecked = true
                        }
                        layoutParams = ViewGroup.MarginLayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                    }

                    getView()?.findViewById<RadioGroup>(R.id.sort_radio_group)?.addView(sortRadioButton)
                }

                getView()?.findViewById<RadioGroup>(R.id.sort_radio_group)?.setOnCheckedChangeListener { radioGroup, checkedId: Int ->
                    if (checkedId != -1) {
                        val sortMethod = radioGroup.findViewById<View>(checkedId)?.tag as? String
                        // Choosing the method already in use does nothing, so the sheet stays open
                        // and no reload is made.
                        if(sortMethod!=null && sortMethod != viewModel.sortMethodId) {
                            applySort(sortMethod)
                        }
                    }
                }

            }
        })
    }

    /**
     * Runs only from the radio listener, with a name that differs from the current sortMethodId.
     */
    fun applySort(sortMethod: String) {
        analytics.snowplow.trackFilterAdded(SnowplowUtil.Filter.Sort(sortMethod))
        viewModel.sortMethodId = sortMethod
        viewModel.loadListings(true)
        dismiss()
    }

}
