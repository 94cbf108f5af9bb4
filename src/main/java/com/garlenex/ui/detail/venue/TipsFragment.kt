package com.garlenex.ui.detail.venue

import android.os.Bundle
import android.net.ConnectivityManager
import android.view.View
import androidx.core.content.getSystemService
import androidx.recyclerview.widget.RecyclerView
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
import com.google.android.material.snackbar.Snackbar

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

        analytics.trackScreenView(activity, Analytics.tipsScreen)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?): Unit {
        super.onViewCreated(view, savedInstanceState)

        if (isSw600Dp(context)) {
            hideChrome()
        } else {
            showNoConnection()
        }

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        val tipsProgressBar = view.findViewById<View>(R.id.tipsProgressBar)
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
            // Alerts only while no tips are shown (null or an empty list); errors after tips arrive leave
            // them shown.
            if (it != null && viewModel.tips.value.isNullOrEmpty()) {
                showFragmentErrorAlertWithActivity(
                    it,
                    getString(R.string.errorFetchingTips),
                    finishActivity = true
                )
            }
        }

        // On recreation the view model keeps its tips and paging state, unless it was created anew.
        if (savedInstanceState == null || viewModel.tips.value == null) {
            viewModel.loadTips()
        }
    }

    /**
     * Tells the user when the device is offline, since the tips then cannot load.
     */
    private fun showNoConnection() {
        val connected = context?.getSystemService<ConnectivityManager>()?.activeNetworkInfo?.isConnected == true
        if (!connected) {
            view?.let { Snackbar.make(it, R.string.no_network_warning, Snackbar.LENGTH_LONG).show() }
        }
    }

    companion object {
        private val ARGUMENT_KEY = "tips"

        fun newInstance(tipsLink: String?) = TipsFragment().apply {
            arguments = Bundle().apply { putString(ARGUMENT_KEY, tipsLink) }
        }
    }
}
