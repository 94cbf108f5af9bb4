/*
 * Holds a profile's user and the outcome of its follow, unfollow and block actions as LiveData.
 * getUserInfo loads the user: the signed-in user when needsRefresh holds, otherwise the one for
 * profileId. The toggle methods act on whichever user is currently held, so they do nothing until
 * getUserInfo has delivered one. Failures are not thrown; each kind goes to its own error
 * LiveData. state merges the user and all the errors into one object for the older screen.
 */
package com.garlenex.ui.profile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.garlenex.analytics.Analytics
import com.garlenex.model.rest.bean.User
import com.garlenex.repository.Repository
import com.garlenex.ui.GoldstarViewModel
import com.garlenex.util.logError
import kotlinx.coroutines.launch

class ProfileViewModel(
    private val repository: Repository,
    private val analytics: Analytics,
    private val isCurrentUser: Boolean,
    private val profileId: String?
) : GoldstarViewModel() {

    val user = MutableLiveData<User>()

    fun getUserInfo() {
        // Shows the locally held signed-in user at once, so the user's own profile appears before
        // the network call returns.
        if (needsRefresh()) {
            user.value = repository.getUser()
        }
        viewModelScope.launch {
            try {
                val user = when {
                    // This check runs again after the cached user above may have been set, because
                    // needsRefresh reads user.value.
                    needsRefresh() -> repository.refreshUser(awaitRegister = true)
                    else ->  repository.getUser(profileId)
                }
                this@ProfileViewModel.user.value = user
            } catch (throwable: Throwable) {
                logError("Error getting user info", throwable)
                userInfoError.value = throwable
            }
        }
    }

    // True when the shown profile belongs to the signed-in user
    fun needsRefresh() = user.value?.let { it.id == repository.getUser()?.id || isCurrentUser } ?: isCurrentUser

    val userInfoError = MutableLiveData<Throwable>()

    val followError = MutableLiveData<Throwable>()

    val unfollowError = MutableLiveData<Throwable>()

    val blockError = MutableLiveData<Throwable>()

    fun toggleUserFollowed() = viewModelScope.launch {
        val user = this@ProfileViewModel.user.value ?: return@launch
        if (user.isBeingFollowed()) {
            try {
                repository.unfollowUser(user.id)
                analytics.flushQueue()
                this@ProfileViewModel.user.value?.unfollow = null
                // Reassigns the same edited User so that observers of user and state are notified,
                // since changing the field alone emits nothing.
                this@ProfileViewModel.user.value = this@ProfileViewModel.user.value
            } catch (throwable: Throwable) {
                logError("Error unfollowing user", throwable)
                unfollowError.value = throwable
            }
        } else {
            try {
                val follow = repository.followUser(user.id)
                analytics.trackUserFollowed()
                // Copies the unfollow value from the follow result, or null when the call returns
                // no follow.
                this@ProfileViewModel.user.value?.unfollow = follow?.unfollow
                this@ProfileViewModel.user.value = this@ProfileViewModel.user.value
            } catch (throwable: Throwable) {
                logError("Error following user", throwable)
                followError.value = throwable
            }
        }
    }

    /**
     * Returns null and starts nothing when no user is loaded. The target state is the opposite of
     * isBlocked at call time.
     */
    fun toggleUserBlocked() = user.value?.let { user ->
        val blocked = !user.isBlocked()
        viewModelScope.launch {
            try {
                repository.setUserBlocked(this@ProfileViewModel.user.value, blocked)
                // Reloads the profile rather than editing it locally.
                getUserInfo()
            } catch (throwable: Throwable) {
                logError("Error blocking/unblocking user", throwable)
                blockError.value = throwable
            }
        }
    }

    // Older profile screen (ProfileFragment): the profile and the errors of its actions as one
    // state, emitted whenever one of the LiveData above changes; the screen clears an error once
    // it has shown it
    class ProfileState(
        var user: User? = null,
        var error: Throwable? = null,
        var followError: Throwable? = null,
        var unfollowError: Throwable? = null,
        var blockError: Throwable? = null
    )

    val state: LiveData<ProfileState> = MediatorLiveData<ProfileState>().apply {
        /**
         * A single ProfileState is shared and re-emitted by every source, so each emission carries
         * the latest value of all five fields. An error stays set until something clears it.
         */
        val current = ProfileState()
        addSource(user) { current.user = it; value = current }
        addSource(userInfoError) { current.error = it; value = current }
        addSource(followError) { current.followError = it; value = current }
        addSource(unfollowError) { current.unfollowError = it; value = current }
        addSource(blockError) { current.blockError = it; value = current }
    }
}
