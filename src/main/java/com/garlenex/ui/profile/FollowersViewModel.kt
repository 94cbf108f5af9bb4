package com.garlenex.ui.profile

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.garlenex.analytics.Analytics
import com.garlenex.model.rest.bean.User
import com.garlenex.repository.Repository
import com.garlenex.ui.GoldstarAppViewModel
import com.garlenex.util.LogUtil
import kotlinx.coroutines.launch

/**
 * The view model for the followers screen.
 */
class FollowersViewModel(app: Application) : GoldstarAppViewModel(app) {

    val state = MutableLiveData<FollowersState>()

    private lateinit var repository: Repository
    private lateinit var analytics: Analytics

    // True until the followers have been requested once.
    fun shouldLoad() = !this.loading

    // The fragment's check before its first request
    fun needsInitialLoad() = shouldLoad()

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
        viewModelScope.launch {
            try {
                val it = if (user == null) {
                    this@FollowersViewModel.repository.getCurrentUserFollowers()
                } else {
                    this@FollowersViewModel.repository.getUserFollowers(user.followersLink)
                }
                // A null response gives an empty list rather than an error. A successful load builds a
                // fresh state, dropping any earlier error or item update.
                this@FollowersViewModel.state.value = FollowersState(followers = it?.users ?: listOf())
            } catch (error: Throwable) {
                    LogUtil.error(javaClass.simpleName, "Error getting followers", error)
                    // Keeps the current list and only adds the error; with no prior state, a state
                    // holding just the error is created.
                    val state = this@FollowersViewModel.state.value
                    this@FollowersViewModel.state.value = state?.copy(error = error) ?: FollowersState(error = error)
            }
        }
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
        if (!repository.isLoggedIn) return
        viewModelScope.launch {
            try {
                val it = this@FollowersViewModel.repository.setUserBlocked(user, blocked)
                    if (blocked) {
                        this@FollowersViewModel.analytics.trackSocialEvent(Analytics.userBlockedEvent)
                    } else {
                        this@FollowersViewModel.analytics.trackSocialEvent(Analytics.userUnblockedEvent)
                    }
                    // The analytics event is tracked even when the response carries no user; only
                    // the state update is skipped.
                    if (it != null) {
                        val update = FollowersState.ItemUpdate(position = position, user = it)
                        val state = this@FollowersViewModel.state.value
                        this@FollowersViewModel.state.value = state?.copy(itemUpdate = update) ?: FollowersState(itemUpdate = update)
                    }
            } catch (error: Throwable) {
                LogUtil.error(javaClass.simpleName, "Error ${if (!blocked) "un" else ""}blocking user", error)
            }
        }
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
        viewModelScope.launch {
        if (following) {
            try {
                val it = this@FollowersViewModel.repository.followUser(user.id)
                        this@FollowersViewModel.analytics.snowplow.trackUserFollowed()

                        // The passed-in user is changed in place and reused in the update rather
                        // than copied.
                        user.unfollow = it?.unfollow
                        val update = FollowersState.ItemUpdate(position = position, user = user)
                        val state = this@FollowersViewModel.state.value
                        this@FollowersViewModel.state.value = state?.copy(itemUpdate = update) ?: FollowersState(itemUpdate = update)
            } catch (error: Throwable) {
                LogUtil.error(javaClass.simpleName, "Error following user", error)
            }
        } else {
            try {
                this@FollowersViewModel.repository.unfollowUser(user.id)
                        this@FollowersViewModel.analytics.snowplow.trackUserUnfollowed()
                        // Clears the unfollow value, the counterpart of the follow branch storing
                        // the one from the response.
                        user.unfollow = null
                        val update = FollowersState.ItemUpdate(position = position, user = user)
                        val state = this@FollowersViewModel.state.value
                        this@FollowersViewModel.state.value = state?.copy(itemUpdate = update) ?: FollowersState(itemUpdate = update)
            } catch (error: Throwable) {
                LogUtil.error(javaClass.simpleName, "Error unfollowing user", error)
            }
        }
        }
    }
}
