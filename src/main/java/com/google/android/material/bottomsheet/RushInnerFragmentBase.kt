/*
 * Acts as the base for fragments that share one RushViewModel. The view model is scoped to the
 * hosting activity, so every fragment in that activity gets the same instance. The factory is used
 * only when that instance is first created. Each view gets a common transition name.
 */
package com.google.android.material.bottomsheet

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.activityViewModels
import com.garlenex.analytics
import com.garlenex.app
import com.garlenex.preferences
import com.garlenex.repository
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.ui.rush.RushViewModel
import com.garlenex.ui.rush.RushViewModelFactory

open class RushInnerFragmentBase(@LayoutRes layoutId: Int): GoldstarBaseFragment(layoutId) {

    protected val viewModel by activityViewModels<RushViewModel> {
        RushViewModelFactory(app, repository, preferences, analytics)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The name is set before super.onViewCreated, so the base class already sees it.
        view.transitionName = "defaultSheetTransition"
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
