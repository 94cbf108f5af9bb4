package com.garlenex.ui.profile

import android.app.Application
import androidx.lifecycle.MutableLiveData

import com.garlenex.analytics.Analytics
import com.garlenex.model.rest.bean.User
import com.garlenex.repository.Repository
import com.garlenex.ui.GoldstarViewModel
import com.garlenex.util.LogUtil
import com.garlenex.util.tag

/**
 * The view model for the followers screen.
 */
class FollowersViewModel(app: Application) : GoldstarViewModel(app) {

    val state = MutableLiveData<FollowersState>()

    private lateinit var repository: Repository
    private lateinit var analytics: Analytics

    // True until the followers have been requested once.
    override fun shouldLoad() = !this.loading

    /**
     * Set when loadFollowers runs and never reset, so shouldLoad stays false after the first
     * request, even if it failed.
     */
    private var loading = false

    /**
     * Must be called before any load or update method, since reading either lateinit field unset
     * throws.
     */
    fun setDependencies(repository: Repository, analytics: Analytics) {
        this.repository = repository
        this.analytics = analytics
    }

    fun loadFollowers(user: User?) {
        this.loading = true
        // A null user means the current user's own followers; otherwise the given user's followers
        // link is fetched.
        val toRun = if (user == null) {
            this.repository.getCurrentUserFollowers()
        } else {
            this.repository.getUserFollowers(user.getFollowersLink())
        }
        // A null response gives an empty list rather than an error. A successful load builds a
        // fresh state, dropping any earlier error or item update.
        toRun
                .onSuccess { this.state.b(FollowersState(followers = it?.getUsers() ?: listOf())) }
                .onError { error ->
                    LogUtil.error(tag(this), "Error getting followers", error)
                    // Keeps the current list and only adds the error; with no prior state, a state
                    // holding just the error is created.
                    val state = this.state.value
                    this@FollowersViewModel.state.b(state?.copy(error = error) ?: FollowersState(error = error))
                }.runWithOwner(this)
    }

    /**
     * Sets a user in the followers list as blocked/unblocked, and emits a
     * new state.
     *
     * @param user The user object that is being blocked/unblocked.
     * @param blocked Boolean to define if the user is blocked (true) or unblocked (false).
     * @param position The position of the following in the followers list.
     */
    fun setUserBlocked(user: User, blocked: Boolean, position: Int) {
        // The repository may return no request here, in which case nothing runs and no event is
        // tracked.
        this.repository
                .setUserBlocked(user, blocked)
                ?.onSuccess {
                    if (blocked) {
                        this.analytics.trackEvent(Analytics.userBlockedEvent())
                    } else {
                        this.analytics.trackEvent(Analytics.userUnblockedEvent())
                    }
                    // The analytics event is tracked even when the response carries no user; only
                    // the state update is skipped.
                    if (it != null) {
                        val update = FollowersState.ItemUpdate(position = position, user = it)
                        val state = this.state.value
                        this.state.b(state?.copy(itemUpdate = update) ?: FollowersState(itemUpdate = update))
                    }
                }
                ?.onError { LogUtil.error(tag(this), "Error ${if (!blocked) "un" else ""}blocking user", it) }
                ?.runWithOwner(this)
    }

    /**
     * Sets a user in the followers list as followed/unfollowed, and emits a new
     * state.
     *
     * @param user The user object that is being followed/unfollowed.
     * @param following Boolean to define if the user is followed (true) or unfollowed (false).
     * @param position The position of the following in the followers list.
     */
    fun setUserFollowed(user: User, following: Boolean, position: Int) {
        if (following) {
            this.repository
                    .followUser(user.id)
                    .onSuccess {
                        this@FollowersViewModel.analytics.trackUserFollowed()

                        // The passed-in user is changed in place and reused in the update rather
                        // than copied.
                        user.setUnfollow(it?.getUnfollow())
                        val update = FollowersState.ItemUpdate(position = position, user = user)
                        val state = this.state.value
                        this.state.b(state?.copy(itemUpdate = update) ?: FollowersState(itemUpdate = update))
                    }
                    .onError { LogUtil.error(tag(this), "Error following user", it) }
                    .runWithOwner(this)
        } else {
            this.repository
                    .unfollowUser(user.id)
                    .onSuccess {
                        this@FollowersViewModel.analytics.trackUserUnfollowed()
                        // Clears the unfollow value, the counterpart of the follow branch storing
                        // the one from the response.
                        user.setUnfollow(null)
                        val update = FollowersState.ItemUpdate(position = position, user = user)
                        val state = this.state.value
                        this.state.b(state?.copy(itemUpdate = update) ?: FollowersState(itemUpdate = update))
                    }
                    .onError { LogUtil.error(tag(this), "Error unfollowing user", it) }
                    .runWithOwner(this)
        }
    }
}
