/*
 * Account operations for the UI, delegated to a single Repository, which is the only state the
 * class holds. It covers sign-in state, the current user as LiveData, combined credit, and suspend
 * calls that refresh or change the account, email and push preferences and the profile photo.
 * Every suspend function wraps its repository call in runWithContext.
 */
package com.garlenex.presenter

import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.garlenex.helper.FirebaseHelper
import com.garlenex.model.rest.bean.MailingList
import com.garlenex.model.rest.bean.User
import com.garlenex.model.rest.request.AppReviewRequest
import com.garlenex.notification.NotificationHelper
import com.garlenex.repository.Repository
import com.garlenex.util.runWithContext

class AccountPresenter(private val repo: Repository) {

    fun isSignedIn() = repo.isLoggedIn

    /**
     * Observers see each later value the repository's user LiveData emits, since emitSource
     * forwards it.
     */
    val accountLiveData: LiveData<User> = liveData {
        this.emitSource(repo.getUserLiveData())
    }

    fun getCurrentUser() = repo.getUser()

    /**
     * Adds serviceFeeCredit and credit parsed as doubles, where a missing user, null field or
     * unparseable string counts as 0.0; "2.5" and "abc" give 2.5.
     */
    fun getTotalCredit(): Double {
        return ((getCurrentUser()?.let { user ->
            (user.serviceFeeCredit?.toDoubleOrNull() ?: 0.0) + (user.credit?.toDoubleOrNull() ?: 0.0)
        } ?: 0.0))
    }

    suspend fun refreshAccount() = runWithContext {
        repo.fetchUser(hasLoggedIn = true)
    }

    suspend fun setAppReviewed(result: AppReviewRequest.Result?) = runWithContext {
        repo.setAppReviewed(result)
    }

    suspend fun updateAccountInfo(
            firstName: String?,
            lastName: String?,
            phone: String?,
            address: String?,
            city: String?,
            zip: String?) {
        runWithContext {
            repo.updateAccountInfo(
                    firstName,
                    lastName,
                    phone,
                    address,
                    city,
                    zip)
        }
    }

    suspend fun updateEmailPreferences(mailingList: List<MailingList>) = runWithContext {
        return@runWithContext repo.updateEmailPreferences(mailingList)
    }

    suspend fun getEmailPreferences(): List<MailingList> {
        return runWithContext {
            // A null preferences response yields an empty list rather than null.
            return@runWithContext repo.getEmailPreferences()?.mailingLists ?: listOf() }
    }

    suspend fun getPushNotificationPreferences() = runWithContext {
        return@runWithContext repo.getNotificationPrefs(FirebaseHelper.CloudMessaging.getFcmToken())
    }

    /**
     * Goes to NotificationHelper, not the repository, with the third argument fixed to false.
     */
    fun setPushNotifications(eventGuess: Boolean, venueGoods: Boolean) {
        NotificationHelper.setPushNotificationsEnabled(eventGuess, venueGoods, false)
    }

    /**
     * The repository reads the image at uri through the application context's ContentResolver.
     */
    suspend fun updateProfilePhoto(context: Context, uri: Uri) = runWithContext {
        return@runWithContext repo.updateProfilePhoto(context.applicationContext.contentResolver, uri)
    }

}
