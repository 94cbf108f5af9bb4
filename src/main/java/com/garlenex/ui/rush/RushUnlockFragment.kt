package com.garlenex.ui.rush

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.garlenex.R
import com.google.android.material.bottomsheet.RushInnerFragmentBase

/**
 * Rush sheet shown after the splash: the user shares the event to unlock Rush. The share goes
 * through the system share sheet; coming back from it unlocks the rush.
 */
class RushUnlockFragment : RushInnerFragmentBase(R.layout.fragment_rush_unlock) {

    private val shareRequestCode = 1001

    private fun share() {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, viewModel.getShareText())
        }
        startActivityForResult(Intent.createChooser(intent, getString(R.string.share)), shareRequestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Share targets report no result, so returning from the share sheet counts as shared; the
        // platform chosen there is not known.
        if (requestCode == shareRequestCode) {
            viewModel.unlockAfterShare(null)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.shareButton).setOnClickListener { share() }
        view.findViewById<View>(R.id.learnMoreButton).setOnClickListener { viewModel.showLearnMore() }
        view.findViewById<View>(R.id.closeButton).setOnClickListener { activity?.onBackPressed() }
    }
}
