/*
 * Shows a user's profile, either the signed-in account or another member, and keeps its screen in
 * step with a ProfileViewModel. onCreate builds the view model from the fragment arguments and
 * registers the fragment as the observer of its state. onViewCreated wires the toolbar, buttons
 * and scrim animation, then asks for user info, or shows sign-in when nobody is logged in. Each
 * state change goes through onChanged, which reports errors and calls bindUser to fill the header,
 * the follow and block buttons and a three-page pager. The ticket, star and follower counts live
 * in fields that survive saveState/restoreState and feed the tab titles.
 */
package com.garlenex.ui.profile

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import com.google.android.material.tabs.TabLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.model.exception.NotLoggedInException
import com.garlenex.model.rest.bean.User
import com.garlenex.repository
import com.garlenex.ui.GoldstarBaseActivity
import com.garlenex.ui.adapter.ObtainableFragmentStatePagerAdapter
import com.garlenex.ui.custom.AppCompatCircleImageView
import com.google.android.material.appbar.TintedMenuCollapsingToolbarLayout
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.ui.likes.MyStarsFragment
import com.garlenex.ui.mytickets.MyTicketsFragment
import com.garlenex.ui.mytickets.TicketsViewModel
import com.garlenex.util.BitmapUtil
import com.garlenex.util.GeneralUtil
import com.garlenex.util.LogUtil
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.loadImage
import com.garlenex.util.setTextOrHide
import com.garlenex.util.showErrorAlert

class ProfileFragment: GoldstarBaseFragment(R.layout.fragment_profile), Observer<ProfileViewModel.ProfileState?> {

    private lateinit var viewModel: ProfileViewModel
    /**
     * Sent as the target request code to EditProfileFragment; onActivityResult reloads the user
     * only when this code comes back with RESULT_OK.
     */
    private val editProfileRequestCode = 1
    private val loginRequestCode = 2
    /**
     * These counts only feed the tab titles (getPageTitle and updateTabTitles); they are saved and
     * restored under the keys below.
     */
    var ticketCount: Int = 0
    var starCount: Int = 0
    var followerCount: Int = 0
    private val ticketCountKey = "ticketCount"
    private val starCountKey = "starCount"
    private val followerCountKey = "followerCount"

    override fun restoreState(map: Map<String, Any?>) {
        super.restoreState(map)

        try {
            // A missing key or a value that is not an Int keeps the current count rather than
            // resetting it to zero.
            ticketCount = map[ticketCountKey] as? Int ?: ticketCount
            starCount = map[starCountKey] as? Int ?: starCount
            followerCount = map[followerCountKey] as? Int ?: followerCount
        }
        catch(e: Exception) {
            LogUtil.e(fragmentTag, "Error restoring instance state", e)
        }
    }

    override fun saveState(): MutableMap<String, Any?> {
        val map = super.saveState()
        map[ticketCountKey] = ticketCount
        map[starCountKey] = starCount
        map[followerCountKey] = followerCount

        return map
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        analytics.trackScreenView(activity, Analytics.profileScreen)

        // Built with what the older load() was given: the account flag and the user href
        viewModel = ViewModelProvider(this, ProfileViewModelFactory().also {
            it.repository = repository
            it.analytics = analytics
            it.isCurrentUser = arguments?.getBoolean("account") == true
            it.profileId = arguments?.getString("user_href")
        }).get(ProfileViewModel::class.java)
        // The fragment itself is the lifecycle owner, so the observer outlives view recreation and
        // stays registered until the fragment is destroyed.
        viewModel.state.observe(this, this)
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)

        (activity as? GoldstarBaseActivity)?.let {
            it.setSupportActionBar(toolbar)

            (activity as? ProfileActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        view?.findViewById<TintedMenuCollapsingToolbarLayout>(R.id
                .collapsingToolbarLayout)?.onScrimVisibilityChangedListener = object : TintedMenuCollapsingToolbarLayout.OnScrimVisibilityChangedListener { override fun onScrimVisibilityChanged(shown: Boolean) {
            // Fades the title in when the scrim appears (toolbar collapsed) and out when it hides,
            // animating between opaque white and fully transparent white.
            if(toolbar != null) {
                val startColor = if(shown) Color.parseColor("#00ffffff") else Color.WHITE
                val endColor = if(shown) Color.WHITE else Color.parseColor("#00ffffff")

                val valueAnimator = ValueAnimator.ofObject(ArgbEvaluator(), startColor,
                        endColor)
                valueAnimator.addUpdateListener {
                    toolbar?.setTitleTextColor(it.animatedValue as Int)
                }
                valueAnimator.start()
            }
        } }

        // Posted so that it runs after layout, when the toolbar and tab heights are measured;
        // collapsing then stops at a height that keeps both visible.
        v.post {
            view?.findViewById<TintedMenuCollapsingToolbarLayout>(R.id
                    .collapsingToolbarLayout)?.minimumHeight = (toolbar?.height ?: 0) +
                    view!!.findViewById<TabLayout>(R.id.tabs).height
        }

        view?.findViewById<Button>(R.id.actionButton)?.setOnClickListener {
            onActionClicked()
        }

        view?.findViewById<Button>(R.id.blockButton)?.setOnClickListener {
            onBlockClicked()
        }

        // loginRequestCode goes to the sign-in dialog; onActivityResult does not act on it.
        if(!repository.isLoggedIn) {
            showSignInDialog(true, loginRequestCode)
        }
        else {
            // The view model holds the account flag and user href (onCreate); a new one loads
            val loaded = viewModel.user.value != null
            if(!loaded) {
                viewModel.getUserInfo()
            }

            if(loaded) {
                viewModel.getUserInfo()
            }

            // LiveData does not re-deliver a value the observer has already seen, so a recreated
            // view would stay empty without this direct call with the current state.
            onChanged(viewModel.state.value)
        }
    }

    override fun onChanged(state: ProfileViewModel.ProfileState?) {
        state?.let {
            val error = state.error

            // A load error only replaces the screen with an alert when no user is held; with a
            // user present the profile stays shown.
            if(error != null && state.user == null) {
                this.activity?.showErrorAlert(error, getString(R.string.error_profile), true)
            }
            else {
                val followError = state.followError

                if(followError != null) {
                    if(followError is NotLoggedInException) {
                        (activity as? GoldstarBaseActivity)?.showSignInDialog()
                    }
                    else {
                        showErrorAlert(R.string.error_following_user, followError)
                    }

                    // Clearing the error on the state object stops the same alert from showing
                    // again when this state is bound again, as the direct call in onViewCreated
                    // does.
                    state.followError = null
                }

                val unfollowError = state.unfollowError

                if(unfollowError != null) {
                    if(unfollowError is NotLoggedInException) {
                        (activity as? GoldstarBaseActivity)?.showSignInDialog()
                    }
                    else {
                        showErrorAlert(R.string.error_unfollowing_user, unfollowError)
                    }

                    state.unfollowError = null
                }

                val blockError = state.blockError

                if(blockError != null) {
                    showErrorAlert(R.string.error_blocking_unblocking_user, blockError)
                    state.blockError = null
                }

                // The user is still bound after a follow, unfollow or block error, so the buttons
                // reflect whatever the view model now holds.
                val user = state.user

                if(user != null) {
                    this.bindUser(user)
                }
            }
        }
    }

    private fun bindUser(user: User) {
        this.updateButtons()

        // Filled only while the text is blank, so later binds keep the first value; the year shown
        // is the first four characters of joinedOn, or of createdAt when joinedOn is null (a blank
        // joinedOn does not fall back).
        if(view?.findViewById<TextView>(R.id.memberSince)?.text?.isBlank() != false) {
            val joinedOn = user.joinedOn ?: user.createdAt

            if(joinedOn.isNotNullOrBlank()) {
                view?.findViewById<TextView>(R.id.memberSince)?.visibility = View.VISIBLE
                view?.findViewById<TextView>(R.id.memberSince)?.text = getString(
                        R.string.member_since, joinedOn?.substring(0, 4))
            }
            else {
                view?.findViewById<TextView>(R.id.memberSince)?.visibility = View.GONE
            }
        }

        view?.findViewById<TextView>(R.id.memberDescription)?.setTextOrHide(user.tagline)

        // The click handler opens whatever text the view shows, so the link always follows the
        // displayed website.
        view?.findViewById<TextView>(R.id.memberUrl)?.setTextOrHide(user.website) {
            it.setOnClickListener {
                GeneralUtil.openUrlInCustomTab(activity, (it as? TextView)?.text?.toString())
            }
        }

        // The same photo serves as both avatar and header background; without one only the avatar
        // gets a placeholder and the background keeps its previous image.
        if(user.profilePhotoUrl.isNotNullOrBlank()) {
            view?.findViewById<AppCompatCircleImageView>(R.id.profilePic)?.loadImage(
                    user.profilePhotoUrl)
            view?.findViewById<ImageView>(R.id.backgroundPhoto)?.loadImage(
                    user.profilePhotoUrl)
        }
        else {
            BitmapUtil.showPlaceholder(view?.findViewById<AppCompatCircleImageView>(R.id.profilePic))
        }

        if(user.name.isNotNullOrBlank()) {
            view?.findViewById<TextView>(R.id.name)?.text = user.name
        }
        else {
            view?.findViewById<TextView>(R.id.name)?.setText(R.string.goldstar_member)
        }

        // The adapter is built once, from the first user bound; later binds do not rebuild the
        // pages or pass them the new user.
        if(view?.findViewById<ViewPager>(R.id.viewPager)?.adapter == null) {
            view?.findViewById<ViewPager>(R.id.viewPager)?.adapter = ProfilePagerAdapter(
                    childFragmentManager, viewModel.needsRefresh(), user)

            view?.findViewById<TabLayout>(R.id.tabs)?.setupWithViewPager(view?.findViewById<ViewPager>(
                    R.id.viewPager))
        }

        hideLoadingView()
    }

    private fun updateButtons() {
        // needsRefresh() decides the own-profile case here, as it does for the pager and for
        // onActionClicked.
        if(viewModel.needsRefresh()) {
            view?.findViewById<Button>(R.id.actionButton)?.setText(R.string.account_edit_profile)
            view?.findViewById<Button>(R.id.blockButton)?.visibility = View.GONE
        }
        else {
            // Reads the user from state.value rather than a parameter, so the view model's state
            // must already hold a value when this runs.
            view?.findViewById<Button>(R.id.actionButton)?.setText(if(
                    viewModel.state.value!!.user?.isBeingFollowed() == true) R.string.unfollow
            else R.string.follow)

            // A blocked user loses the follow button and shows a red block button; a user who
            // cannot be blocked never shows the block button.
            if(viewModel.state.value!!.user?.isAbleToBeBlocked() == true) {
                if(viewModel.state.value!!.user?.isBlocked() == true) {
                    view?.findViewById<Button>(R.id.actionButton)?.visibility = View.GONE
                    view?.findViewById<Button>(R.id.blockButton)?.setText(R.string.blocked)
                    view?.findViewById<Button>(R.id.blockButton)?.setBackgroundResource(R.drawable.red_button)
                }
                else {
                    view?.findViewById<Button>(R.id.actionButton)?.visibility = View.VISIBLE
                    view?.findViewById<Button>(R.id.blockButton)?.setText(R.string.block)
                    view?.findViewById<Button>(R.id.blockButton)?.setBackgroundResource(R.drawable.translucent_button)
                }
            }
            else {
                view?.findViewById<Button>(R.id.actionButton)?.visibility = View.VISIBLE
                view?.findViewById<Button>(R.id.blockButton)?.visibility = View.GONE
            }
        }
    }

    private fun onActionClicked() {
        // If not logged in, even the own-profile case falls through to toggling follow; the view
        // model's follow error path then handles the missing sign-in.
        if(viewModel.needsRefresh() && repository.isLoggedIn) {
            val fragment = EditProfileFragment()
            // The target fragment lets EditProfileFragment report back through onActivityResult
            // with editProfileRequestCode.
            fragment.setTargetFragment(this, editProfileRequestCode)

            parentFragmentManager
                    .beginTransaction()
                    .addToBackStack(null)
                    .replace(R.id.container, fragment)
                    .commit()
        }
        else {
            viewModel.toggleUserFollowed()
        }
    }

    private fun onBlockClicked() {
        viewModel.toggleUserBlocked()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(resultCode == Activity.RESULT_OK && requestCode == editProfileRequestCode) {
            // The loading view stays up until the refreshed user reaches bindUser, which hides it.
            showLoadingView()
            viewModel.getUserInfo()
        }
    }

    /**
     * Tab texts come from getPageTitle when the tabs are populated, so this rewrites them in place
     * once the count fields change; indexes 0 to 2 match the adapter's page order.
     */
    fun updateTabTitles() {
        val tabLayout = view?.findViewById<TabLayout>(R.id.tabs)

        if(tabLayout != null && tabLayout.tabCount > 0) {
            tabLayout.getTabAt(0)?.text = resources.getQuantityString(R.plurals.number_events, ticketCount,
                    ticketCount)

            tabLayout.getTabAt(1)?.text = resources.getQuantityString(R.plurals.stars, starCount,
                    starCount)

            tabLayout.getTabAt(2)?.text = resources.getQuantityString(R.plurals.number_followers,
                    followerCount, followerCount)
        }
    }

    /**
     * Page order is tickets, stars, followers; each page gets the viewed user only for someone
     * else's profile and null for the own account.
     */
    inner class ProfilePagerAdapter(fm: FragmentManager, private val isOwnProfile: Boolean, private val user: User?)
    : ObtainableFragmentStatePagerAdapter(fm) {

        override fun getItem(i: Int): Fragment {
            return when(i) {
                0 -> {
                    MyTicketsFragment.newInstance(if(!isOwnProfile) user else null,
                            TicketsViewModel.Type.PAST_PURCHASES)
                }
                1 -> {
                    MyStarsFragment.newInstance(if(isOwnProfile) null else user, null)
                }
                2 -> {
                    FollowersFragment.newInstance(if(!isOwnProfile) user else null)
                }
                else -> throw IndexOutOfBoundsException("No profile page $i")
            }
        }

        override fun getCount(): Int {
            return 3
        }

        override fun getPageTitle(position: Int): CharSequence {
            return when(position) {
                0 -> {
                    resources.getQuantityString(R.plurals.number_events, ticketCount, ticketCount)
                }
                1 -> {
                    resources.getQuantityString(R.plurals.stars, starCount, starCount)
                }
                2 -> {
                    resources.getQuantityString(R.plurals.number_followers, followerCount, followerCount)
                }
                else -> ""
            }
        }
    }

    companion object {
        /**
         * The "user_href" and "account" keys must match the ones onCreate reads into the view
         * model factory.
         */
        internal fun newInstance(userHref: String?, account: Boolean = false): ProfileFragment {
            val bundle = Bundle()
            bundle.putString("user_href", userHref)
            bundle.putBoolean("account", account)

            val fragment = ProfileFragment()
            fragment.arguments = bundle

            return fragment
        }
    }
}
