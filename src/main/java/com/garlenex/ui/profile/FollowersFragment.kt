package com.garlenex.ui.profile

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView

import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.model.rest.bean.User
import com.garlenex.repository
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.util.tintButtonsOnShow
import com.malinskiy.superrecyclerview.SuperRecyclerView

/**
 * Fragment used to render list of Followers a given user has
 */
class FollowersFragment : GoldstarBaseFragment(R.layout.fragment_profile_follower), Observer<FollowersState?>, FollowerAdapter.OnClickListener {
    private lateinit var viewModel: FollowersViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ViewModel is scoped to this fragment and survives view recreation. needsInitialLoad
        // then prevents a second request.
        viewModel = ViewModelProvider(this)[FollowersViewModel::class.java]
        viewModel.state.observe(this, this)
    }

    /**
     * Workhorse of this class, used to ensure our [.viewModel] sets up our Followers ready
     * for rendering
     *
     * @param v The Host View
     * @param savedInstanceState State bundle (usually passed to [androidx.fragment.app.Fragment.onCreateView]
     */
    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        analytics.trackScreenView(activity, Analytics.followersScreen)
        view
                ?.findViewById<SuperRecyclerView>(R.id.recyclerView)
                ?.setLayoutManager(LinearLayoutManager(activity))
        view
                ?.findViewById<SuperRecyclerView>(R.id.recyclerView)
                ?.recyclerView
                ?.setHasFixedSize(true)
        setEmptyVisible(false)
        view
                ?.findViewById<SuperRecyclerView>(R.id.recyclerView)
                ?.showProgress() // Display progress bar
        // Dependencies must be set before loadFollowers runs.
        viewModel.setDependencies(repository, analytics)
        if (viewModel.needsInitialLoad()) { // Make sure our ViewModel is ready to render / request our followers
            // The key must match the one written in newInstance. The value may be null, because
            // newInstance accepts a null user.
            val user = arguments?.getParcelable<User>("user")
            viewModel.loadFollowers(user)
        }

        // Bootstrap our initial display based on the current state of our ViewModel
        onChanged(viewModel.state.value)
    }

    /**
     * Used to render changes made to our [.viewModel] after the initial creation.
     * Shows the empty view when something went wrong, otherwise updates changed items
     * and the list of followers.
     *
     * @param state The updated state that should be rendered to the view
     */
    override fun onChanged(state: FollowersState?) {
        state?.let { s ->
            if (s.error != null) { // Show our empty view if something went wrong
                view?.findViewById<SuperRecyclerView>(R.id.recyclerView)?.hideProgress()
                setEmptyVisible(true)
            } else {
                val update = s.itemUpdate
                if (update != null) {
                    // If the host 'item' was altered (eg. we followed a user and got 'isBeingFollowed -> true' back)
                    // then update the host data for the view, then update the view to reflect this update
                    val adapter: FollowerAdapter? =
                            view
                                    ?.findViewById<SuperRecyclerView>(R.id.recyclerView)
                                    ?.adapter as? FollowerAdapter
                    adapter?.let {
                        // Only the adapter's own copy is changed here. The position must be in
                        // range for that list.
                        it.users[update.position] = update.user
                    }
                    view
                            ?.findViewById<SuperRecyclerView>(R.id.recyclerView)
                            ?.adapter
                            ?.notifyItemChanged(update.position)
                    // Cleared so the same update is not applied again when this state is delivered
                    // a second time, for example through the bootstrap call in onViewCreated.
                    s.itemUpdate = null // Reset item update
                }
                // This runs after the item update so that the progress bar is removed and the
                // follower count is refreshed on every non-error state.
                setupAdapter(s.followers)
            }
        }
    }

    /**
     * Sets up our empty view state
     * @param visible True if we should show empty view, otherwise false
     */
    fun setEmptyVisible(visible: Boolean) {
        view
                ?.findViewById<TextView>(R.id.txtEmpty)
                ?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Called by [.onChanged] to set up the adapter with Followers.
     * @param list The list of Followers to the host User
     */
    private fun setupAdapter(list: List<User>) {
        // Remove progress bar and set our data
        view?.findViewById<SuperRecyclerView>(R.id.recyclerView)?.hideProgress()
        // The adapter is created only once per view. After that it keeps its own list, and only
        // the empty view and the count follow the new list.
        if (view?.findViewById<SuperRecyclerView>(R.id.recyclerView)?.adapter == null) {
            view
                    ?.findViewById<SuperRecyclerView>(R.id.recyclerView)
                    ?.adapter = FollowerAdapter(list, repository.getCurrentUser(), this)
        }
        if (list.isEmpty()) {
            // The empty view is only shown here. It is hidden in onViewCreated before loading
            // starts.
            setEmptyVisible(true)
        }
        (parentFragment as? ProfileFragment)?.let {
            // The parent profile's tab title reflects the size of the list that was just
            // delivered.
            it.followerCount = list.size
            it.updateTabTitles()
        }
    }

    override fun onProfileClick(user: User, position: Int) {
        activity?.let {
            it.startActivity(ProfileActivity
                    .Builder(it)
                    .setUserHref(user.selfLink)
                    .build())
        }
    }

    /**
     * Registers a user with the [.viewModel] once they click "(un)block" button
     * If we're going to block a user we need confirmation first
     *
     * @param user The host User
     * @param position The position of the host User in our Followers list
     */
    override fun onBlockClick(user: User, position: Int) {
        if (user.isBlocked()) {
            // Unblocking takes effect immediately. Only blocking asks for confirmation first.
            viewModel.setUserBlocked(user, false, position)
        } else {
            activity?.let {
                AlertDialog.Builder(it)
                        .setMessage(it.getString(
                                R.string.confirm_block_user,
                                user.name))
                        .setPositiveButton(R.string.block) { _, _ -> viewModel.setUserBlocked(user, true, position) }
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                        .tintButtonsOnShow()
                        .show()
            }
        }
    }

    /**
     * Registers a user with the [.viewModel] once they click "(un)follow" button
     *
     * @param user The host User
     * @param position The position of the host User in our Followers list
     */
    override fun onFollowClick(user: User, position: Int) {
        // This sends the opposite of the user's current follow state. The result comes back as an
        // itemUpdate in onChanged.
        viewModel.setUserFollowed(user, !user.isBeingFollowed(), position)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Factory method used to create a new instance of this Fragment, ensuring the appropriate
         * Arguments is set
         *
         * @param user The User whose followers are shown
         * @return A new instance of this class with the appropriate argument data set
         */
        fun newInstance(user: User?): FollowersFragment {
            val args = Bundle()
            // Read back under the same "user" key in onViewCreated when no load has happened yet.
            args.putParcelable("user", user)
            val fragment = FollowersFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
