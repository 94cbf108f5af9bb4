/*
 * Shows the signed-in user's account screen (name, photo, star count, upcoming ticket count and a
 * loyalty rewards card) and links out to tickets, stars, settings, rewards and profile editing.
 * Both view models are scoped to the hosting activity, so their LiveData is shared with other
 * fragments of that activity. onViewCreated wires the clicks, registers observers on the user,
 * upcoming count, error and unauthorized LiveData, and only then requests fresh data. bindUser
 * fills the views and ends the loading state. An error shows an error layout whose retry button
 * re-requests account data, and an unauthorized signal adds the login flow to the parent fragment
 * manager.
 */
package com.garlenex.ui.profile

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.TypefaceSpanCompat
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.viewModels
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.app
import com.garlenex.helper.FirebaseHelper
import com.garlenex.model.GoldstarEnvironment
import com.garlenex.model.rest.bean.User
import com.garlenex.repository
import com.garlenex.ui.GoldstarBaseActivity
import com.garlenex.ui.custom.GradientRingProgressView
import com.garlenex.ui.custom.RoundedImageView
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.ui.likes.MyStarsTabbedFragment
import com.garlenex.ui.login.LoginParentFragment
import com.garlenex.ui.mytickets.TicketsViewModel
import com.garlenex.ui.mytickets.TicketsViewModelFactory
import com.garlenex.ui.mytickets.YourTicketsFragment
import com.garlenex.ui.rewards.RewardsFragment
import com.garlenex.util.BitmapUtil
import com.garlenex.util.applyBottomInsets
import com.garlenex.util.applyTopInsets
import com.garlenex.util.commitFragment
import com.garlenex.util.dpToPx
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.loadImage
import com.garlenex.util.showDialogFragment
import com.google.android.material.card.MaterialCardView

/**
 * Implements the server-change listener so DeveloperOptions can report a finished or failed
 * environment switch back to this fragment.
 */
class AccountFragment : GoldstarBaseFragment(R.layout.fragment_account), DeveloperOptions.OnServerChangedListener {

    /**
     * Always true; it is only read as the value of isLightStatusBar below.
     */
    private val hasBackNavigation = true

    /**
     * The owner is the activity, so the same AccountViewModel instance is reused by sibling
     * fragments and outlives this fragment's view.
     */
    val accountViewModel by viewModels<AccountViewModel>(
        { requireActivity() },
        factoryProducer = { AccountViewModelFactory(repository) }
    )

    val ticketsViewModel by viewModels<TicketsViewModel>(
        { requireActivity() },
        factoryProducer = { TicketsViewModelFactory(app, repository) }
    )

    // onClicks

    private fun onBackClicked(view: View) {
        activity?.onBackPressed()
    }

    private fun onTicketsClicked(view: View) {
        parentFragmentManager.commitFragment(YourTicketsFragment())
    }

    private fun onMyStarsClicked(view: View) {
        parentFragmentManager.commitFragment(MyStarsTabbedFragment.newInstance())
    }

    private fun onSettingsClicked(view: View) {
        parentFragmentManager.commitFragment(AccountSettingsFragment())
    }

    private fun onRewardsClicked(view: View) {
        parentFragmentManager.showDialogFragment(context, RewardsFragment())
    }

    private fun onEditProfileClicked(view: View) {
        parentFragmentManager.commitFragment(EditProfileFragment())
    }

    /**
     * Hides the error layout before refreshing so that a second failure can show it again through
     * the error observer; unlike reloadData, tickets are not reloaded here.
     */
    private fun onRetryClicked(view: View) {
        showLoadingView()
        requireView().findViewById<LinearLayout>(R.id.error_layout)?.isVisible = false
        accountViewModel.refreshData()
    }

    private fun onReloadClicked(view: View) {
        reloadData()
    }

    private fun onDeveloperOptionsClicked(view: View?) {
        DeveloperOptions.changeServer(activity as? GoldstarBaseActivity, this)
    }

    // DeveloperOptions.OnServerChangedListener

    override fun onError(e: Throwable?) {
        // Ends the loading state before the switch error is shown, so the screen is not left
        // showing a spinner.
        hideLoadingView()
        DeveloperOptions.showSwitchError(this, e)
    }

    override fun onServerChanged(env: GoldstarEnvironment) {
        DeveloperOptions.showEnvironmentSwitched(context, env)
    }

    override val isLightStatusBar: Boolean
        get() = hasBackNavigation

    override fun onResume() {
        super.onResume()
        // Screen Tracking
        analytics.trackScreenView(activity, Analytics.accountScreen)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The back button gets the top inset plus 16dp, and the scroll view is padded at both the
        // top and the bottom edge.
        requireView().findViewById<ImageView>(R.id.back_button)?.applyTopInsets(dpToPx(16))
        requireView().findViewById<NestedScrollView>(R.id.scroll_view)?.applyBottomInsets()
        requireView().findViewById<NestedScrollView>(R.id.scroll_view)?.applyTopInsets()
        // Click Listeners
        requireView().findViewById<ImageView>(R.id.back_button)?.setOnClickListener(::onBackClicked)
        requireView().findViewById<ConstraintLayout>(R.id.tickets_layout)?.setOnClickListener(::onTicketsClicked)
        requireView().findViewById<ConstraintLayout>(R.id.my_stars_layout)?.setOnClickListener(::onMyStarsClicked)
        requireView().findViewById<ConstraintLayout>(R.id.account_settings_layout)?.setOnClickListener(::onSettingsClicked)
        requireView().findViewById<MaterialCardView>(R.id.rewards_card)?.setOnClickListener(::onRewardsClicked)
        requireView().findViewById<TextView>(R.id.edit_profile_text)?.setOnClickListener(::onEditProfileClicked)
        requireView().findViewById<Button>(R.id.retry_button)?.setOnClickListener(::onRetryClicked)
        requireView().findViewById<Button>(R.id.reload_button)?.setOnClickListener(::onReloadClicked)
        requireView().findViewById<Button>(R.id.developer_options_button)?.isVisible = false
        requireView().findViewById<Button>(R.id.developer_options_button)?.setOnClickListener(::onDeveloperOptionsClicked)
        // LiveData
        accountViewModel.user?.observe(viewLifecycleOwner) { user ->
            if (user != null){ bindUser(user) }
        }

        // A count of zero hides the label, and a null value leaves it unchanged; for 3, the plural
        // form is picked by 3 and 3 also fills its placeholder.
        ticketsViewModel.upcomingCount?.observe(viewLifecycleOwner) { ticketCount ->
            if (ticketCount != null) {
                if (ticketCount > 0) {
                    requireView().findViewById<TextView>(R.id.ticket_count_text)?.isVisible = true
                    requireView().findViewById<TextView>(R.id.ticket_count_text)?.text =
                        resources.getQuantityString(R.plurals.tickets, ticketCount, ticketCount)
                } else {
                    requireView().findViewById<TextView>(R.id.ticket_count_text)?.isVisible = false
                }
            }
        }
        // Posting null afterwards consumes the error so it is not shown again when the observer
        // re-attaches; the null that this delivers is skipped by the check.
        accountViewModel.error?.observe(viewLifecycleOwner) { error ->
            if (error != null) {
                hideLoadingView()
                requireView().findViewById<LinearLayout>(R.id.error_layout)?.isVisible = true
                accountViewModel.error.postValue(null)
            }
        }
        accountViewModel.unauthorized?.observe(viewLifecycleOwner) {
            // Any non-null value adds the login screen to the parent fragment manager.
            if (it != null) LoginParentFragment.newInstance().addToParentManager(parentFragmentManager, false)
        }
        // Request data
        accountViewModel.refreshData()
        // Both requests are made after every observer is registered, so their results reach the
        // views.
        ticketsViewModel.loadUpcomingPurchases(true)
    }

    /**
     * Unlike onRetryClicked, this reloads tickets as well as account data and leaves the error
     * layout as it is.
     */
    private fun reloadData() {
        showLoadingView()
        accountViewModel.refreshData()
        ticketsViewModel.loadUpcomingPurchases(true)
    }

    /**
     * Bind profile data
     * @param user of the logged in user's account
     */
    fun bindUser(user: User) {
        // A null or blank name falls back to the generic user string, and a blank photo URL shows
        // the placeholder image instead.
        val name = requireView().findViewById<TextView>(R.id.account_name_text)
        if (user.name.isNotNullOrBlank()) name?.text = user.name
        else name?.setText(R.string.user)
        if (user.profilePhotoUrl.isNotNullOrBlank()) {
            requireView().findViewById<RoundedImageView>(R.id.profile_image)?.loadImage(user.profilePhotoUrl)
        } else BitmapUtil.showPlaceholder(requireView().findViewById<RoundedImageView>(R.id.profile_image))
        // The plural form and the number both come from starsCreatedCount, e.g. 1 picks the
        // singular form and prints 1.
        requireView().findViewById<TextView>(R.id.stars_count_text)?.text =
            resources.getQuantityString(R.plurals.stars, user.starsCreatedCount, user.starsCreatedCount)
        // The rewards card is shown only while the remote config flag is on; otherwise it is
        // hidden.
        if (FirebaseHelper.RemoteConfig.isEnableRewards) {
            // Drawables are cleared first so the branches that set no icons don't keep icons from
            // an earlier bind.
            requireView().findViewById<TextView>(R.id.rewards_text)?.setCompoundDrawables(null, null, null, null)
            if (user.loyaltyRewardsQuantityAvailable > 0) {
                // Counts 1 to 9 use spelled-out strings as the format argument, while the plural
                // form is still picked from the numeric count; 3 gives R.string.three and 12 gives
                // "12".
                val quantity = when (user.loyaltyRewardsQuantityAvailable) {
                    1 -> getString(
                        if (user.loyaltyRewardsQuantityAvailable > 0) R.string.one_a else R.string.one
                    )
                    2 -> getString(R.string.two)
                    3 -> getString(R.string.three)
                    4 -> getString(R.string.four)
                    5 -> getString(R.string.five)
                    6 -> getString(R.string.six)
                    7 -> getString(R.string.seven)
                    8 -> getString(R.string.eight)
                    9 -> getString(R.string.nine)
                    else -> user.loyaltyRewardsQuantityAvailable.toString()
                }
                requireView().findViewById<TextView>(R.id.rewards_text)?.text =
                    resources.getQuantityString(R.plurals.available_rewards, user.loyaltyRewardsQuantityAvailable, quantity)
                requireView().findViewById<TextView>(R.id.rewards_text)?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_rewards,
                    0,
                    R.drawable.ic_chevron_right,
                    0)
            } else if (user.loyaltyRewardsPointThreshold - user.loyaltyRewardsPointsAvailabile
                    <= 100) {
                // Reached when no reward is claimable and the gap is at most 100 points; a
                // threshold of 500 with 420 points gives 80, which is formatted with the point
                // plural and set in bold inside the sentence.
                val pointsRemainingForReward =
                    user.loyaltyRewardsPointThreshold - user.loyaltyRewardsPointsAvailabile
                val pointsRemainingString = resources.getQuantityString(
                    R.plurals.point_text,
                    pointsRemainingForReward,
                    pointsRemainingForReward
                )
                val text = SpannableStringBuilder(
                    getString(R.string.need_more_points_for_reward, pointsRemainingString)
                )
                // The span bounds come from finding the formatted count in the final sentence, so
                // the bold covers exactly those characters.
                val startIndex = text.indexOf(pointsRemainingString)
                val endIndex = startIndex + pointsRemainingString.length
                val tf = ResourcesCompat.getFont(requireContext(), R.font.helvetica_bold)
                text.setSpan(TypefaceSpanCompat(tf), startIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                requireView().findViewById<TextView>(R.id.rewards_text)?.text = text
            } else {
                // A gap over 100, e.g. a threshold of 500 with 300 points, shows the general claim
                // text with the threshold filled in.
                requireView().findViewById<TextView>(R.id.rewards_text)?.text =
                    getString(R.string.claim_rewards, user.loyaltyRewardsPointThreshold)
            }
            // The ring uses the threshold as its maximum and the current points as its progress,
            // so 420 of 500 fills 84%.
            requireView().findViewById<GradientRingProgressView>(R.id.rewards_progress)?.setMaxProgress(user.loyaltyRewardsPointThreshold)
            requireView().findViewById<GradientRingProgressView>(R.id.rewards_progress)?.setProgress(user.loyaltyRewardsPointsAvailabile)
            requireView().findViewById<MaterialCardView>(R.id.rewards_card)?.isVisible = true
        } else requireView().findViewById<MaterialCardView>(R.id.rewards_card)?.isVisible = false
        // Runs on every bind, whether or not the rewards card is shown, which ends the loading
        // state started by retry or reload.
        hideLoadingView()
    }
}
