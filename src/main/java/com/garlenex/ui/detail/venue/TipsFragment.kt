package com.garlenex.ui.detail.venue

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.repository
import com.garlenex.ui.adapter.TipAdapter
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.util.isSw600Dp
import com.garlenex.util.showFragmentErrorAlertWithActivity
import kotlinx.android.synthetic.main.fragment_tips.*

/**
 * Show tips for a given venue
 */
class TipsFragment : GoldstarBaseFragment(R.layout.fragment_tips) {

    // Shared with the target fragment when there is one
    private val viewModel: TipsViewModel by viewModels(ownerProducer = { targetFragment ?: this }) {
        // Runs only if the owner has no TipsViewModel yet; no argument means a null first link.
        TipsViewModelFactory(
            repository,
            arguments?.getString(ARGUMENT_KEY)
        )
    }

    override fun onResume() {
        super.onResume()

        analytics.trackScreen(activity, Analytics.tipsScreen)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?): Unit {
        super.onViewCreated(view, savedInstanceState)

        if (context.isSw600Dp) {
            hideChrome()
        } else {
            showNoConnection()
        }

        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = TipAdapter(onLoadMore = { viewModel.loadTips() })
        viewModel.tips.observe(viewLifecycleOwner) {
            // Null is skipped; the progress bar hides once the first list arrives.
            if (it != null) {
                (recyclerView?.adapter as? TipAdapter)?.submitList(it)
                tipsProgressBar?.visibility = View.GONE
            }
        }

        viewModel.error.observe(viewLifecycleOwner) {
            // Alerts only when tips holds an empty list, not null; errors after tips arrive leave
            // them shown.
            if (it != null && viewModel.tips.value?.isEmpty() == true) {
                showFragmentErrorAlertWithActivity(
                    it,
                    getString(R.string.errorFetchingTips),
                    isFinishing = true
                )
            }
        }

        // On recreation the view model keeps its tips and paging state.
        if (savedInstanceState == null) {
            viewModel.loadTips()
        }
    }

    companion object {
        private val ARGUMENT_KEY = "tips"
    }
}
