/*
 * Shows the "magic link is on its way" screen for the email passed to newInstance, with a paper
 * airplane animation. The resend button asks the shared view model for a new link and flies the
 * airplane back in. When the view model reports that link creation succeeded or failed, the
 * airplane flies out again after one second, and a failure also shows an alert. animationPlayed
 * travels through saveState and restoreState, so the opening fly-out plays only once, even when
 * the view is rebuilt.
 */
package com.garlenex.ui.login

import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.ImageView
import com.garlenex.R
import com.garlenex.util.LogUtil
import com.garlenex.util.postDelayedOnMainThread
import com.garlenex.util.showErrorAlert

class MagicLinkSentFragment : BaseLoginFragment(R.layout.fragment_login_magic_link_sent) {

    companion object {
        private val emailKey = "email"

        fun newInstance(email: String?): MagicLinkSentFragment {
            return MagicLinkSentFragment().also {
                it.arguments = Bundle().also {
                    it.putString(emailKey, email)
                }
            }
        }
    }

    /**
     * Set on the first onViewCreated, so a recreated view skips the opening fly-out.
     */
    private var animationPlayed = false
    private val animatedKey = "animated"

    /**
     * This screen hides the back arrow and the checkout prompt.
     */
    override fun shouldShowBack() = false

    override fun shouldShowCheckoutPrompt() = false

    override fun restoreState(savedInstanceState: Map<String, Any?>) {
        super.restoreState(savedInstanceState)

        try {
            // If the key is missing or not a Boolean, the current value is kept.
            animationPlayed = savedInstanceState[animatedKey] as? Boolean ?: animationPlayed
        }
        catch (ex: Exception) {
            LogUtil.error(fragmentTag, "Error restoring instance state", ex)
        }
    }

    override fun saveState(): MutableMap<String, Any?> {
        return super.saveState().also {
            it[animatedKey] = animationPlayed
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loginActivity?.let {
            // The subheader text is built from the email argument, which may be null.
            it.setSubheaderText(getString(
                R.string.your_magic_link_is_on_its_way,
                arguments?.getString(emailKey)))
        }

        view.findViewById<Button>(R.id.resendMagicLinkButton)?.setOnClickListener {
            viewModel.createMagicLink(arguments?.getString(emailKey))

            animatePaperAirplaneIn()
        }

        if(!animationPlayed) {
            animationPlayed = true
            animatePaperAirplaneOut(true)
        }
    }

    override fun onChanged(result: LoginViewModel.Result?) {
        super.onChanged(result)

        when(result) {
            is LoginViewModel.Result.MagicLinkCreationResult -> {
                // The one-second delay lets the fly-in started by the resend click play before the
                // airplane leaves again.
                postDelayedOnMainThread(1000L) {
                    animatePaperAirplaneOut(false)
                }

                // Reset so the result is not handled twice.
                viewModel.result.value = null
            }
            is LoginViewModel.Result.MagicLinkCreationError -> {
                postDelayedOnMainThread(1000L) {
                    animatePaperAirplaneOut(false)
                }

                activity.showErrorAlert(result.error, "Error creating magic link, try again later.")

                viewModel.result.value = null
            }
            else -> {}
        }
    }

    private fun animatePaperAirplaneIn() {
        view?.findViewById<ImageView>(R.id.paperAirplane)?.let {
            it.post {
                // Posted so width and height are measured. The airplane starts one width to the
                // left and one height lower, fully transparent, then decelerates back to its own
                // place.
                it.setTranslationX(-it.width.toFloat())
                it.setTranslationY(it.height.toFloat())
                it.alpha = 0.0f

                it.animate().translationX(0.0f).translationY(0.0f).alpha(1.0f).setInterpolator(DecelerateInterpolator())
            }
        }
    }

    /**
     * Moves the airplane one width right and one height up while fading it out. Passing true adds
     * a 1000 ms start delay, which is used for the first fly-out.
     */
    private fun animatePaperAirplaneOut(delayThenCallback: Boolean) {
        view?.findViewById<ImageView>(R.id.paperAirplane)?.let {
            it.post {
                it.animate()
                    .translationX(it.width.toFloat())
                    .translationY(-it.height.toFloat())
                    .alpha(0.0f)
                    .setStartDelay(if(delayThenCallback) 1000L else 0L)
                    .setInterpolator(AccelerateInterpolator())
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
