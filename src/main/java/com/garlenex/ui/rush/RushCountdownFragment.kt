/*
 * Shows the rush countdown sheet. newInstance packs an optional start time and two header flags
 * into the fragment arguments, and onViewCreated reads them back to set up the timer and choose
 * which header and close controls are visible. When the countdown finishes, it asks the view model
 * for showtimes. onDestroyView cancels the timer before the view is torn down.
 */
package com.garlenex.ui.rush

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.garlenex.R
import com.garlenex.ui.CountdownTimerView
import com.google.android.material.bottomsheet.RushInnerFragmentBase

class RushCountdownFragment: RushInnerFragmentBase(R.layout.fragment_quick_rush_countdown) {

    companion object {

        fun newInstance(
            initialMilliseconds: Long?,
            displayTitle: Boolean,
            displaySubtitle: Boolean
        ): RushCountdownFragment {
            val fragment = RushCountdownFragment().apply {
                arguments = Bundle().apply {
                    // The key is left out when the value is null, so onViewCreated reads the 0L
                    // default and hides the timer.
                    if (initialMilliseconds != null) {
                        putLong("initialMilliseconds", initialMilliseconds)
                    }
                    putBoolean("displayTitle", displayTitle)
                    putBoolean("displaySubtitle", displaySubtitle)
                }
            }
            return fragment
        }
    }

    override fun onDestroyView() {
        // This runs before super.onDestroyView, while the view can still be found, so the timer is
        // cancelled along with its view.
        view?.findViewById<CountdownTimerView>(R.id.countdownTimer)?.cancelTimer()

        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val countdownTimer = view.findViewById<CountdownTimerView>(R.id.countdownTimer)
        val nextRushOpensText = view.findViewById<TextView>(R.id.nextRushOpensText)
        val unlockHeaderCloseButton = view.findViewById<View>(R.id.unlockHeaderCloseButton)
        val closeButton = view.findViewById<View>(R.id.closeButton)
        val userUnlockedHeader = view.findViewById<View>(R.id.userUnlockedHeader)
        val unlockedSubtitle = view.findViewById<TextView>(R.id.unlockedSubtitle)
        val unlockedTitle = view.findViewById<TextView>(R.id.unlockedTitle)

        arguments?.let { args ->
            val millis = args.getLong("initialMilliseconds", 0L).takeIf { it > 0 }
            if (millis != null) {
                countdownTimer.apply {
                    this.startingTimeMilliseconds = millis
                    onCountdownFinished = {
                        viewModel.onShowtimesRequested()
                    }

                }

                countdownTimer.visibility = View.VISIBLE
                nextRushOpensText.visibility = View.VISIBLE

            } else {
                countdownTimer.visibility = View.GONE
                nextRushOpensText.visibility = View.GONE
            }

            // Both close controls act as Back, and the flags below leave at most one of them
            // visible.
            unlockHeaderCloseButton.setOnClickListener { activity?.onBackPressed() }
            closeButton.setOnClickListener { activity?.onBackPressed() }

            val displaySubtitle = args.getBoolean("displaySubtitle")
            val displayTitle = args.getBoolean("displayTitle")

            // If either flag is set, the header is shown and the lone close button is hidden. For
            // example, subtitle-only shows the header and subtitle but neither the title nor its
            // close button.
            closeButton.visibility = if (displaySubtitle || displayTitle) View.GONE else View.VISIBLE

            userUnlockedHeader.visibility = if (displaySubtitle || displayTitle) View.VISIBLE else View.GONE
            unlockedSubtitle.visibility = if (displaySubtitle) View.VISIBLE else View.GONE

            unlockHeaderCloseButton.visibility = if (displayTitle) View.VISIBLE else View.GONE
            unlockedTitle.visibility = if (displayTitle) View.VISIBLE else View.GONE
        }
    }
}
